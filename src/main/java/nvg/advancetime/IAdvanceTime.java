/*
 * Contract for reading and changing world time and formatting it as clock time and calendar dates,
 * plus player sync and command hooks. AdvanceTime.getInterface hands out an implementation,
 * AdvanceTimeShell when the full mod cannot be reached.
 */
package nvg.advancetime;

import unnamed.abw;
import unnamed.js;
import unnamed.uf;

public interface IAdvanceTime
{

    public boolean isActive();

    public void syncAllPlayers(js wsWorld);

    public void syncPlayer(uf player);

    public int getTicksPerSecond();

    public long getServerTime(abw world);

    public long getDayLength(abw world);

    public long setDayLength(abw world, long ticks);

    public long getDayTime(abw world);

    public long addWorldTick(abw world, long ticks);

    public long getWorldTime(abw world);

    public String strWorldTime(abw world);

    public String strWorldDate(abw world);

    /**
     * These unit getters take a day length in ticks; the shell ignores it and returns fixed sizes.
     */
    public long getTickYear(long tickDaylength);

    public long getTickDay(long tickDaylength);

    public long getTickHour(long tickDaylength);

    public long getTickMinute(long tickDaylength);

    public long getTickOffset(long tickDaylength);

    public long getDays(long tick, long tickDaylength);

    public long getDayInYear(long tick, long tickDaylength);

    public byte getHour(long tick, long tickDaylength);

    public byte getMinute(long tick, long tickDaylength);

    // Commands
    public void generateTimeCommand(String strParams);

    public void generateCalendarCommand(String strParams);
}
