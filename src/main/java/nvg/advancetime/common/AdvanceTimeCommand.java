/*
 * Parses a time command's arguments in b into flags and raw values, resolves them to one
 * dimension's world, and acts through AdvanceTimeMod.proxy: it reports the time or day length,
 * sets the day length, moves to a named period or tick, or adds ticks. Every bad argument, bad
 * value or unknown dimension throws bd, which b itself catches to send the text built by sendHelp.
 * Each change calls proxy.syncAllPlayers, sends a short message to the other entries of the
 * world's h list, and sends a detailed message and a success line to the sender.
 */
package nvg.advancetime.common;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.DimensionManager;

import unnamed.ICommandSender;
import unnamed.bd;
import unnamed.cv;
import unnamed.js;
import unnamed.jv;
import unnamed.CommandBase;

public class AdvanceTimeCommand extends CommandBase {
  @Override
  public String c() {
    return "time";
  }

  @Override
  public int a(){
    return 2;
  }

  @Override
  public String c(ICommandSender iSender) {
    return "/time help";
  }

  /**
   * Every argument that is not a value must match one of these names, case-insensitively; STOP,
   * START and HIDE parse but are always rejected.
   */
  enum eParameter {
    HIDE,HELP,STOP,START,
    GET,SET,ADD,DAYLENGTH,
    DIMENSION
  }  
  /**
   * Names accepted after set; VALUE is the fallback for any other token, which is then parsed as a
   * tick count, so the literal word "value" fails that parse and ends in bd.
   */
  enum ePeriod {
    DAY,MORNING,NOON,EVENING,NIGHT,MIDNIGHT,VALUE
  }    
  
  /**
   * bConsole picks the plain text or the variant with section-sign formatting codes; either way
   * one cv is built line by line and sent in a single call.
   */
  private void sendHelp(ICommandSender iSender, boolean bConsole) {
    cv chat = new cv(); 
    if ( bConsole )
    {
      chat.a("Time Command Usage:\n");
      chat.a("[get, set] [value, morning, day, noon, evening, night, midnight]\n");
      chat.a("  get or set the current time; [value] is in ticks\n");
      chat.a("[get, set] daylength [value]\n");
      chat.a("  get or set the day length; [value] is in ticks; 20 ticks/second\n");
      chat.a("Optional: append 'dimension [world id]' to any time command\n");
      iSender.a(chat);
    }
    else
    {
      chat.a("§aTime Command Usage:\n");
      chat.a("§f/time §7|§f /time get §7|§f /time get daylength\n");
      chat.a("  §7get the current time or day length\n");
      chat.a("§f/time set §7[§3value, morning, day, noon, evening, night, midnight§7]\n");
      chat.a("  §7set the current time; [value] is in ticks\n");
      chat.a("§f/time set daylength §7[§3value§7]\n");
      chat.a("  §7set the day length; [value] is in ticks; 20 ticks/second\n");
      chat.a("§eOptional: §7add '§fdimension §7[§3world id§7]' to any time command\n");
      iSender.a(chat);
    }
  }
  
  @Override
  public List a(ICommandSender iSender, String[] strArray)
  {   
    // Completion offers set or add for the first argument and day or night for the second after
    // set; every other position returns null.
    return 
      strArray.length == 1 
      ?
      a(strArray, new String[] {"set", "add" })
      :
      (strArray.length == 2 && strArray[0].equals("set")
      ?
      a(strArray, new String[] {"day", "night"})
      :
      null
      );
  }

  @Override
  public void b(ICommandSender iSender, String[] strParameters) {
    
    MinecraftServer msServer = MinecraftServer.F();
    
    String strPlayer = iSender.c_();
    // Only a sender whose c_() is exactly "Server" takes the console path: it gets the plain help
    // and must name a dimension.
    boolean bServer = strPlayer.equals("Server");
    
    js wsWorld = null;
      
    int idDimension = 0;
    String strDimensionName = ""; 

    boolean bHelp = false;
    boolean bGet  = false;
    boolean bSet  = false;
    boolean bAdd  = false;
    boolean bDaylength  = false;
    boolean bDimension  = false;
    
    String setValue = "";
    String addValue = "";
    String lenValue = "";
    String dimValue = "";
        
    
    eParameter par; 

    try {
    // parse and decode parameters
      for ( int index = 0 ; index < strParameters.length; index++ ) {     
        try {
          par = eParameter.valueOf(strParameters[index].toUpperCase()); 
        }
        catch ( IllegalArgumentException exceptionArgument )
        {
          throw new bd("advancetime.usage", new Object[0]);
        }
        switch (par) 
        {
          case STOP:
          case START:
          case HIDE:
            throw new bd("advancetime.usage", new Object[0]);
        
          // Help is acted on only after the loop, so once parsing succeeds it overrides every
          // other keyword.
          case HELP:
            bHelp = true;
            break;
  
          case GET:
            // get cannot repeat or come after set or add.
            if (bGet || bSet || bAdd) throw new bd("advancetime.usage", new Object[0]); 
            bGet = true;      
            break;
              
          case SET:
            if (bSet || bGet || bAdd) throw new bd("advancetime.usage", new Object[0]); 
            try {
              // When set is the last argument, reading past the end throws
              // ArrayIndexOutOfBoundsException, which is turned into bd below; add, daylength and
              // dimension use the same pattern.
              index++;
              setValue = strParameters[index];
              // If the token after set is "daylength", index steps back so the next pass handles
              // it as DAYLENGTH, which then reads the length; "set daylength 48000" leaves
              // setValue as "daylength" and lenValue as "48000".
              if ( setValue.equalsIgnoreCase(eParameter.DAYLENGTH.name()) ) index--;
            }   
            catch (ArrayIndexOutOfBoundsException e) {
              msServer.f("[AdvanceTime] Invalid set parameter");       
              throw new bd("advancetime.usage", new Object[0]);
            }      
            bSet = true;
            break;
  
          case ADD:
            if (bAdd) throw new bd("advancetime.usage", new Object[0]); 
            try {
              index++;
              addValue = strParameters[index];
              bAdd = true;
            }
            catch (ArrayIndexOutOfBoundsException e) {
              msServer.f("[AdvanceTime] Invalid add parameter");       
              throw new bd("advancetime.usage", new Object[0]);
            }      
            break;
              
          case DAYLENGTH:
            // daylength cannot repeat or follow add.
            if (bDaylength || bAdd) throw new bd("advancetime.usage", new Object[0]);
            // Only a get seen earlier stops daylength from taking the next token as its value, so
            // "get daylength" reads no value.
            if (!bGet) {
              try {
                index++;
                lenValue = strParameters[index];
              }
              catch (ArrayIndexOutOfBoundsException e) {
                msServer.f("[AdvanceTime] Invalid daylenght parameter");         
                throw new bd("advancetime.usage", new Object[0]);
              }              
            }
            bDaylength = true;
            break;
              
          case DIMENSION:
            if (bDimension) throw new bd("advancetime.usage", new Object[0]);
            try {
              index++;
              dimValue = strParameters[index];
              bDimension = true;
            }
            catch (ArrayIndexOutOfBoundsException e) {
              msServer.f("[AdvanceTime] Invalid dimension parameter");    
              throw new bd("advancetime.usage", new Object[0]);
            }       
            break;  
        }      
      }
    
      if (bHelp) {
        sendHelp(iSender, bServer);
        return;
      }
      
      try {
        if (bServer) {
          // The console path has no fallback, so a dimension is required; a non-numeric id throws
          // NumberFormatException, which goes to the same handler.
          if (!bDimension) throw new Exception("Dedicated server command must contain dimension id"); 
          idDimension = Integer.parseInt(dimValue,10);  
        } 
        else if (bDimension) {
          idDimension = Integer.parseInt(dimValue,10);    
        } 
        else {
          // Any exception raised by this lookup is also turned into bd.
          idDimension = MinecraftServer.F().af().f(strPlayer).ar;
        }
      }
      catch (Exception e) {
        msServer.f("[AdvanceTime] Invalid dimension id value");
        throw new bd("advancetime.usage", new Object[0]);
      }
    // Check Dimension
      try {
        // A null world is turned into an exception so that its message reaches msServer.f before
        // bd; an exception from getProvider takes the same path.
        wsWorld = msServer.a(idDimension);
        if (wsWorld == null) throw new Exception("Invalid dimension id");
        strDimensionName = DimensionManager.getProvider(idDimension).l(); 
      }
      catch (Exception e) {
        msServer.f("[AdvanceTime] " + e.getMessage());
        throw new bd("advancetime.usage", new Object[0]);
      }
    // process command
      String message ; 
      
      // Day Length
      if ( bGet && bDaylength ) {
        // Dividing by 1200 converts ticks to minutes at 20 ticks per second, so the default 24000
        // shows as 20.00 minutes.
        long DaylenghtTick = AdvanceTimeMod.proxy.getDayLength(wsWorld);
        
        message = String.format("[AdvanceTime] <%s> Day length %.2f minutes ( ID %d '%s' : %d ticks)", 
            strPlayer, DaylenghtTick / 1200.0f,idDimension, strDimensionName, DaylenghtTick);
        msServer.e(message);
     
        cv chat = new cv();
        message = String.format("§7Day length: §f%.2f minutes  §8( §7ID %d '%s' : %d ticks §8)", 
              DaylenghtTick / 1200.0f,idDimension, strDimensionName, DaylenghtTick);
        chat.a(message);
        iSender.a(chat);
      }
    // Show time
      else   
      if ( bGet || !(bSet || bAdd || bDaylength) ) 
      { 
        // Also reached with no arguments, or only a dimension, so a bare command reports the time.
        // This is an else-branch, so "get daylength" does not also print the time.
        long tickWorld = AdvanceTimeMod.proxy.getWorldTime(wsWorld);    
        String strTime = AdvanceTimeMod.proxy.strWorldTime(wsWorld);       
        msServer.e(String.format("[AdvanceTime] <%s> Current time: %s ( ID %d '%s' : tick %d )", 
                strPlayer, strTime, idDimension, strDimensionName, tickWorld));
  
        cv chat = new cv();
        chat.a(String.format("§7Current time: §f%s  §8( §7ID %d '%s' : tick %d§8 )", 
            strTime, idDimension, strDimensionName, tickWorld));
        iSender.a(chat);
      }
   
      // Set Day length
      if (bSet && bDaylength) {
        long DaylenghtTick = 0;
        try {
          DaylenghtTick = Long.parseLong(lenValue, 10);  
        }
        catch (RuntimeException e) {
          msServer.f("[AdvanceTime] Invalid day length value");             
          throw new bd("advancetime.usage", new Object[0]);
        }
          
        // Zero or negative lengths, like unparsable ones, are rejected before they reach the
        // proxy.
        if (DaylenghtTick <= 0) {
          msServer.f("[AdvanceTime] Invalid day length value");   
          throw new bd("advancetime.usage", new Object[0]);
        }
          
        // The length returned by setDayLength, not the parsed one, is what gets reported.
        long tickDaylength = AdvanceTimeMod.proxy.setDayLength(wsWorld, DaylenghtTick);
        AdvanceTimeMod.proxy.syncAllPlayers(wsWorld);
        
        msServer.e(String.format("[AdvanceTime] <%s> Time changed: day length %.2f minutes ( ID: %d '%s' : tick %d )", 
                strPlayer, tickDaylength / 1200.0f, idDimension, strDimensionName, tickDaylength));
          
        cv chat = new cv(); 
        chat.a(String.format("§7Time change: §fDay length %.2f minutes", tickDaylength / 1200.0f));       
        // Every entry of wsWorld.h whose an() differs from the sender's c_() gets the short
        // message; the sender gets the detailed one and a success line instead.
        for ( int index = 0; index < wsWorld.h.size(); index++ ) 
        {
          jv player = (jv)wsWorld.h.get(index);
          if ( !iSender.c_().equals(player.an()) )
          {
            player.a(chat);  
          }
        }          
          
        chat = new cv(); 
        chat.a(String.format("§7Time change: §fDay length %.2f minutes §8( §7ID: %d : tick %d §8)", 
            tickDaylength / 1200.0f, idDimension, tickDaylength));         
        iSender.a(chat);       
          
        chat = new cv(); 
        chat.a("§7Time change: §fSuccessful");          
        iSender.a(chat);
      } 
      else {
        // Set Time
        if (bSet) {
          long setTick = 0;         
          ePeriod period;
          // Named periods are fractions of the current day length, so at 48000 ticks per day noon
          // is 12000 and morning is 45000.
          long tickDaylength =  AdvanceTimeMod.proxy.getDayLength(wsWorld);
          try {
            period = ePeriod.valueOf(setValue.toUpperCase()); 
          }
          catch ( IllegalArgumentException exceptionArgument )
          {
            period = ePeriod.VALUE;
          }
          // With 24000 ticks per day: day 0, morning 22500, noon 6000, evening 12000, night 13500,
          // midnight 18000.
          switch ( period )          
          {
            case DAY :  setTick = 0; break;
            case MORNING : setTick = tickDaylength - tickDaylength / 16 ; break;
            case NOON : setTick = tickDaylength / 4 ; break;
            case EVENING : setTick = tickDaylength / 2; break;
            case NIGHT : setTick = (tickDaylength / 2) + (tickDaylength / 16); break;
            case MIDNIGHT : setTick = (tickDaylength / 2) + (tickDaylength / 4); break;
            case VALUE : {
                try {
                  // A numeric target is not reduced to the day length; if it is at or beyond the
                  // current day time, only the difference is added.
                  setTick = Long.parseLong(setValue, 10);  
                }
                catch (RuntimeException e) {
                  msServer.f("[AdvanceTime] Invalid set time value");     
                  throw new bd("advancetime.usage", new Object[0]);
                }      
              } break;
            }
            // Time only moves forward. A target earlier than the current day time rolls to the
            // next day and then adds the target. For example, at day time 18000, "set noon"
            // advances to the next day and then adds 6000.
            if (setTick < AdvanceTimeMod.proxy.getDayTime(wsWorld)) {
              AdvanceTimeMod.proxy.AdvanceNextDay(wsWorld);
              AdvanceTimeMod.proxy.addWorldTick(wsWorld, setTick);
            }
            else {
              // diff is zero or more here, so setting the current day time adds nothing.
              long diff = setTick - AdvanceTimeMod.proxy.getDayTime(wsWorld);
              AdvanceTimeMod.proxy.addWorldTick(wsWorld, diff);   
            }
            AdvanceTimeMod.proxy.syncAllPlayers(wsWorld);
            String strTime = AdvanceTimeMod.proxy.strWorldTime(wsWorld);                  
            
            msServer.e(String.format("[AdvanceTime] <%s> Time change: %s ( ID: %d '%s' : %s ticks %d  )", 
                    strPlayer, strTime, idDimension, strDimensionName, period.toString(),AdvanceTimeMod.proxy.getDayTime(wsWorld)));
              
            cv chat = new cv(); 
            chat.a(String.format("§7Time change: §f%s", strTime));    
            // Same notification pattern as for the day length.
            for (int index = 0 ; index < wsWorld.h.size(); index++ )
            {
              jv player = (jv)wsWorld.h.get(index);
              if ( !iSender.c_().equals(player.an()) )
              {
                 player.a(chat); 
              }
            }          
          
            chat = new cv(); 
            chat.a(String.format("§7Time change: §f%s §8( §7ID: %d '%s' : %s ticks %d §8)", 
                strTime, idDimension, strDimensionName, period.toString(), AdvanceTimeMod.proxy.getDayTime(wsWorld)));         
            iSender.a(chat);    
              
            chat = new cv(); 
            chat.a("§7Time change: §fSuccessful");         
            iSender.a(chat);
          }
        }
       
          // Add tick
          if (bAdd) {
            long addTick = 0;
            try {
              addTick = Long.parseLong(addValue, 10);  
            }
            catch (RuntimeException e) {
              msServer.f("[AdvanceTime] Invalid add time value");              
              throw new bd("advancetime.usage", new Object[0]);
            }
            // Zero is accepted and adds nothing; only negative counts are refused, so add never
            // moves time backward.
            if (addTick < 0) {
              msServer.f("[AdvanceTime] Invalid add time value");    
              throw new bd("advancetime.usage", new Object[0]);
            }

            // oldTime is captured before the add so that the log line can show the old tick plus
            // the added ticks.
            long oldTime =  AdvanceTimeMod.proxy.getWorldTime(wsWorld);  
            AdvanceTimeMod.proxy.addWorldTick(wsWorld, addTick);
            AdvanceTimeMod.proxy.syncAllPlayers(wsWorld);
            
            String strTime = AdvanceTimeMod.proxy.strWorldTime(wsWorld);             
              
            msServer.e(String.format("[AdvanceTime] <%s> Time change: %s ( ID: %d '%s' : ADD ticks %d + %d )", 
                    strPlayer, strTime, idDimension, strDimensionName, oldTime, addTick));
              
            cv chat = new cv(); 
            chat.a(String.format("§7Time change: §f%s", strTime));    
            // Same notification pattern as for the day length.
            for (int index = 0 ; index < wsWorld.h.size(); index++ )
            {
              jv player = (jv)wsWorld.h.get(index);
              if ( !iSender.c_().equals(player.an()) )
              {
                 player.a(chat); 
              }
            }          
          
            chat = new cv(); 
            chat.a(String.format("§7Time change: §f%s §8( §7ID: %d '%s' : ADD ticks %d §8)", strTime, 
              idDimension, strDimensionName, addTick));         
            iSender.a(chat);    
              
            chat = new cv(); 
            chat.a("§7Time change: §fSuccessful");         
            iSender.a(chat);
          }                
      }
      catch (bd e) {
        // Every bd thrown in b ends here, so the sender sees the help text instead of an error.
        sendHelp(iSender, bServer); 
      }
    }
  }
