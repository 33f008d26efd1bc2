/*
 * Computes clock time and calendar dates from the world's raw tick counters with fixed units: a
 * 24000-tick day, 1000-tick hour, 16-tick minute and a 6000-tick offset. strWorldTime and
 * strWorldDate chain through getDayTime or getWorldTime, getDayLength and the unit getters. The
 * sync, setDayLength and command methods change nothing.
 */
package nvg.advancetime;

import unnamed.abw;
import unnamed.js;
import unnamed.uf;

/**
 * Shell implementation of the AdvanceTime API. It is used if the client does not
 * have Advance Time installed. This implentation will simply read the abw's
 * internal 'time' variable and make computation.
 * 
 */
public class AdvanceTimeShell implements IAdvanceTime {
    //Static constants.
    private static final String[] mapMonthName = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Fixed 365-day year with no leap day; strWorldDate walks these lengths in order to find the
     * month.
     */
    private static final int[] mapMonthDays = new int[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private static final String[] mapDayName = new String[] {"Sunday", "Monday", "Tuesday", "Wenesday", "Thursday", "Friday", "Saturday"};

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void syncAllPlayers(js wsWorld) {}

    @Override
    public void syncPlayer(uf player) {}

    @Override
    public int getTicksPerSecond() {
        return 20;
    }

    @Override
    public long getServerTime(abw world) {
        return world.I();
    }

    @Override
    public long getDayLength(abw world) {
        return 24000L;
    }

    @Override
    public long setDayLength(abw world, long ticks) {
        // Ignores the requested ticks and returns the fixed day length.
        return 24000L;
    }

    @Override
    public long getDayTime(abw world) {
        // Position within the day without the offset; getHour and getMinute add it back when
        // formatting.
        return world.J() % 24000L;
    }

    @Override
    public long addWorldTick(abw world, long ticks) {
        // Adds ticks to the J() value, passes the sum to b and returns it; negative ticks
        // subtract.
        long tickNew = world.J() + ticks;
        world.b(tickNew);
        return tickNew;
    }

    @Override
    public long getWorldTime(abw world) {
        return world.J();
    }

    @Override
    public String strWorldTime(abw world) {
        long tickDay = this.getDayTime(world);
        long tickLength = this.getDayLength(world);
        byte hour = this.getHour(tickDay, tickLength);
        byte minute = this.getMinute(tickDay, tickLength);

        // Hour unpadded, minute zero-padded: a day time of 7500 gives 13500 after the offset, so
        // "13:31".
        return String.format("%s:%s", Byte.toString(hour), String.format("%02d", minute));
    }

    @Override
    public String strWorldDate(abw world) {
        long tickWorld = this.getWorldTime(world);
        long tickLength = this.getDayLength(world);

        //Calculate days within a year.
        int days = (int) this.getDays(tickWorld, tickLength);

        // Day count 40 gives year 1000 and day-in-year 41.
        int year = 1000 + days / 365;
        int daywithinyear = days % 365 + 1;
        int idMonth = 0;
        int dayRemainder = daywithinyear;
        // Subtracts month lengths until the remainder drops to zero or below, then adds the last
        // one back: 41 leaves 10 after January, giving February 10.
        for (int monthDays : mapMonthDays) {
            dayRemainder -= monthDays;
            if (dayRemainder <= 0) {
                dayRemainder += monthDays;
                break;
            }
            ++idMonth;
        }

        // Day 0 is Sunday, so day count 40 gives index 5, Friday.
        int idDay = days % 7;
        int day = dayRemainder;

        return String.format("%s, %s %d, %d", mapDayName[idDay], mapMonthName[idMonth], day, year);
    }

    @Override
    public long getTickYear(long tickDaylength) {
        // 365 days of 24000 ticks; every unit getter here ignores tickDaylength.
        return 8760000L;
    }

    @Override
    public long getTickDay(long tickDaylength) {
        return 24000L;
    }

    @Override
    public long getTickHour(long tickDaylength) {
        return 1000L;
    }

    @Override
    public long getTickMinute(long tickDaylength) {
        // 1000-tick hours over 16-tick minutes give minute values up to 62, which getHour and
        // getMinute correct.
        return 16L;
    }

    @Override
    public long getTickOffset(long tickDaylength) {
        // With this offset tick 0 reads as hour 6, since 6000 / 1000 is 6.
        return 6000L;
    }

    @Override
    public long getDays(long tick, long tickDaylength) {
        try {
            // A zero day length throws ArithmeticException, caught here to return 0.
            return (tick + getTickOffset(tickDaylength)) / tickDaylength;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public long getDayInYear(long tick, long tickDaylength) {
        try {
            return (tick + getTickOffset(tickDaylength)) % getTickYear(tickDaylength) / tickDaylength;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public byte getHour(long tick, long tickDaylength) {
        long tickHour = this.getTickHour(tickDaylength);
        long tickMinute = this.getTickMinute(tickDaylength);
        long tickDayOffset = this.getTickOffset(tickDaylength);

        byte hour = 0;
        try {
            hour = (byte) ((tick + tickDayOffset) % tickDaylength / tickHour);
        } catch (Exception e) {
            hour = 0;
        }

        byte minute = 0;
        try {
            minute = (byte) ((tick + tickDayOffset) % tickHour / tickMinute);
        } catch (Exception e) {
            minute = 0;
        }

        //Adjust for potential rounding issues.
        if (minute >= 60)
            ++hour;
        // Minutes 60 to 62 round up to the next hour and hour 24 wraps: adjusted tick 23980 gives
        // hour 23, minute 61, so hour 0.
        if (hour >= 24)
            hour = 0;

        return hour;
    }

    @Override
    public byte getMinute(long tick, long tickDaylength) {
        byte minute = 0;
        try {
            minute = (byte) ((tick + getTickOffset(tickDaylength)) % getTickHour(tickDaylength) / getTickMinute(tickDaylength));
        } catch (Exception e) {
            minute = 0;
        }

        //Adjust for potential rounding issues.
        if (minute >= 60)
            minute = 0;
        // Minutes 60 to 62 become 0, matching getHour's round-up.
        return minute;
    }

    @Override
    public void generateCalendarCommand(String strParams) {

    }

    @Override
    public void generateTimeCommand(String strParams) {

    }
}
