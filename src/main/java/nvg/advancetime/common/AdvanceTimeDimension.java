/*
 * Holds one dimension's time state (day length, tick within the day, total ticks, a stop flag,
 * sleep settings and a calendar) and stores it in "advancetime.dimension" under a given directory
 * through Forge's Configuration. setWorldTick derives the day tick from the total, and setDayTick
 * keeps it below the day length. Loading and saving also pass the same directory on to the
 * calendar.
 */
package nvg.advancetime.common;

import java.io.File;

import net.minecraftforge.common.Configuration;
import net.minecraftforge.common.Property;

public class AdvanceTimeDimension {
  private int idDimension;
  private long tickDaylenght;
  private long tickDay;
  private long tickWorld;
  /**
   * The constructor does not set this, so it stays false until loadSettings or lockTime changes
   * it.
   */
  private boolean bStopTime;
  public boolean bSleepActivated;
  public long tickSleepDaylength;
  private AdvanceTimeCalendar calendar;

  public AdvanceTimeDimension(int dimensionID) 
  {
    idDimension = dimensionID;
    tickDaylenght = 24000; // Minecraft daylenght
    tickDay = 0;
    tickWorld = 0;
    bSleepActivated = false;
    tickSleepDaylength = 24000;
    calendar = new AdvanceTimeCalendar();
  }

  public AdvanceTimeCalendar getCalendar() 
  {
    return calendar;
  }
  
  // Day lenght
  public long getDayLenght() 
  {
    return tickDaylenght;
  }

  public long setDayLength(long newTicksPerDay)
  {
    // A zero or negative length leaves the stored length unchanged, and that unchanged value is
    // returned.
    if (newTicksPerDay > 0)
    {
      tickDaylenght = newTicksPerDay;
    }
    else newTicksPerDay = 1;
    return tickDaylenght;
  }

  // Day Tick
  public long getDayTick()
  {
    return tickDay;
  }

  public long setDayTick(long newDayTick)
  {
    if (newDayTick >= 0) 
    {
      // The tick is reduced modulo the day length, so 30000 at 24000 ticks per day gives 6000;
      // negative input leaves tickDay unchanged.
      tickDay = newDayTick % tickDaylenght;
    }
    return tickDay;
  }
  
  // World Tick
  public long getWorldTick()
  {
    return tickWorld;
  }

  public long setWorldTick(long newDimensionTick)
  {
    if (newDimensionTick >= 0) 
    {
      tickWorld = newDimensionTick;
    }
    else tickWorld = 0;
    // The day tick is recomputed from the total and replaces any earlier setDayTick; 50000 at
    // 24000 ticks per day gives 2000.
    setDayTick(tickWorld);
    return tickWorld;
  }

  // Lock Time
  public boolean isTimeLocked()
  {
    return bStopTime;
  }
  public boolean lockTime()
  {
    bStopTime = true;
    return bStopTime;
  }
  public boolean unlockTime()
  {
    bStopTime = false;
    return bStopTime;
  }

  public void loadSettings(File dirWorld) 
  {
    File fileDimension = new File(dirWorld,"advancetime.dimension");
      
    Configuration config = new Configuration(fileDimension);
    config.load();     
    
    // Each get passes the current field as its default, so a key missing from the file keeps the
    // field's value and is written out by the save below.
    Property propData = config.get("Time","TicksPerDay", tickDaylenght, "Number of ticks per Minecraft day");
    try {
      tickDaylenght = Long.parseLong(propData.getString());
      if (tickDaylenght <= 0) tickDaylenght = 24000; 
    }
    catch (Exception e) {
      tickDaylenght = 24000; 
    }   
   
    propData = config.get("Time","TickTime", tickDay, "Number of ticks in current Minecraft day");
    try {
      tickDay = Long.parseLong(propData.getString());
      if (tickDay < 0) tickDay = 0; 
    }
    catch (Exception e) {
      tickDay = 0; 
    }  
    
    propData = config.get("Time","TickWorld", tickWorld, "Number of tick since World/Dimension creation");
    try {
      tickWorld = Long.parseLong(propData.getString());
      // A negative total also resets the day tick, but an unparsable total resets only the total;
      // otherwise the day tick is loaded as stored, not derived from TickWorld.
      if (tickWorld < 0) { tickWorld = 0;tickDay = 0; } 
    }
    catch (Exception e) {
      tickWorld = 0; 
    }

    // A missing StopTime or SleepActivated key reads as false rather than as the current field
    // value.
    propData = config.get("Time", "StopTime", false, "World time will not progress");
    bStopTime = propData.getBoolean(false);
    
    propData = config.get("Time", "SleepActivated", false);
    bSleepActivated  = propData.getBoolean(false);

    propData = config.get("Time", "SleepActivatedDaylength", tickSleepDaylength);
    try {
      tickSleepDaylength = Long.parseLong(propData.getString());
      if (tickSleepDaylength <= 0)  tickSleepDaylength = 24000; 
    }
    catch (Exception e) {
      tickSleepDaylength = 24000; 
    }      
    
    // Saving right after loading writes any defaults created by the get calls into the file.
    config.save();
    calendar.loadSettings(dirWorld);
  }
  
  public void saveSettings(File dirWorld) 
  { 
    File fileDimension = new File(dirWorld,"advancetime.dimension");

    Configuration config = new Configuration(fileDimension);    
    
    // Each key is set to its field's current value before one save, after which the calendar saves
    // to the same directory.
    Property propData = config.get("Time","TicksPerDay", tickDaylenght, "Number of ticks per Minecraft day");
    propData.set(Long.toString(tickDaylenght));
    
    propData = config.get("Time","TickTime", tickDay, "Number of ticks in current Minecraft day");
    propData.set(Long.toString(tickDay));
    
    propData = config.get("Time","TickWorld", tickWorld, "Number of tick since World/Dimension creation");
    propData.set(Long.toString(tickWorld));
    
    propData = config.get("Time", "StopTime", bStopTime, "World/Dimension time will not progress");
    propData.set(bStopTime);
    
    propData = config.get("Time", "SleepActivated", bSleepActivated);
    propData.set(bSleepActivated);
    
    propData = config.get("Time", "SleepActivatedDaylength", tickSleepDaylength);
    propData.set(Long.toString(tickSleepDaylength));
    
    config.save();     
    
    calendar.saveSettings(dirWorld);
  }  
}
