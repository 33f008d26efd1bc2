/*
 * Calls the mod's classes directly in the test's own class loader, without a host: the time
 * arithmetic of AdvanceTimeProxy, day-length changes on a server world, per-dimension and calendar
 * settings, the player file, client packet handling and the sleep rule while the mod is inactive.
 * Some tests set the static AdvanceTimeMod fields, which forgetTheMod clears after each test so
 * the next starts with no mod. Each world gets a fresh temporary folder, so settings never carry
 * between worlds.
 */
package nvg.advancetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import net.minecraftforge.common.DimensionManager;

import nvg.advancetime.client.AdvanceTimeClient;
import nvg.advancetime.common.AdvanceTimeCalendar;
import nvg.advancetime.common.AdvanceTimeDimension;
import nvg.advancetime.common.AdvanceTimeMod;
import nvg.advancetime.common.AdvanceTimePackets;
import nvg.advancetime.common.AdvanceTimeProxy;
import nvg.advancetime.server.AdvanceTimePlayers;
import nvg.advancetime.server.AdvanceTimeServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.bdd;
import unnamed.bdi;
import unnamed.cv;
import unnamed.ea;
import unnamed.js;
import unnamed.uf;

/** The rules that commands, sleep and sync rest on: time arithmetic, settings, calendar and player files, packets, sleep. */
public class RulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetTheMod()
    {
        // These statics are shared by every test in the JVM; a proxy left set would change what
        // later tests see.
        AdvanceTimeMod.proxy = null;
        AdvanceTimeMod.instance = null;
    }

    private js world(int dimension) throws IOException
    {
        return new js(DimensionManager.createProviderFor(dimension), folder.newFolder());
    }

    @Test
    public void timeArithmeticFoldsMinutesAndGuardsZeroLengths()
    {
        AdvanceTimeProxy proxy = new AdvanceTimeProxy();
        // 18000 ticks after 6:00 is midnight, where day 1 begins; one tick earlier is still day 0.
        assertEquals(1L, proxy.getDays(18000L, 24000L));
        assertEquals(0L, proxy.getDays(17999L, 24000L));
        assertEquals(6, proxy.getHour(0L, 24000L));
        // 990 ticks into an hour is minute 61 (a minute is 16 ticks): it counts as the next hour.
        assertEquals(7, proxy.getHour(990L, 24000L));
        assertEquals(0, proxy.getMinute(990L, 24000L));
        // 17990 is 17 hours and 990 ticks past 6:00; the extra 990 rolls hour 23 over to 24, shown
        // as 0, minute 0.
        assertEquals(0, proxy.getHour(17990L, 24000L));
        // A zero day length, or one too short for whole hours or minutes, yields 0 instead of
        // failing: 10 ticks a day gives 0-tick hours, and 1000 ticks a day gives 41-tick hours
        // with 0-tick minutes.
        assertEquals(0L, proxy.getDays(100L, 0L));
        assertEquals(0L, proxy.getDayInYear(100L, 0L));
        assertEquals(0, proxy.getHour(100L, 10L));
        assertEquals(0, proxy.getMinute(100L, 1000L));
    }

    @Test
    public void aNewDayLengthKeepsDayHourAndMinute() throws Exception
    {
        AdvanceTimeServer proxy = new AdvanceTimeServer();
        js world = world(0);
        // Registers the world with the proxy before any get or set call on it.
        proxy.eventWorldLoad(world);
        proxy.setWorldTime(world, 30000L);
        assertEquals("Monday, January 2, 1000", proxy.strWorldDate(world));
        // Going from 24000 to 1440 keeps day 1 and 12:00: day 1 starts at 1440 and noon is a
        // quarter day in, 1440 / 4 = 360, so the world tick becomes 1800.
        assertEquals(1440L, proxy.setDayLength(world, 1440L));
        assertEquals(1800L, proxy.getWorldTime(world));
        assertEquals("12:00", proxy.strWorldTime(world));
        // A zero length is refused; the call still returns the current 1440.
        assertEquals(1440L, proxy.setDayLength(world, 0L));
        proxy.setDayLength(world, 24000L);
        // 59 * 24000 - 6000 is the midnight that opens day 59, March 1.
        proxy.setWorldTime(world, 59 * 24000L - 6000L);
        assertEquals("Wenesday, March 1, 1000", proxy.strWorldDate(world));
    }

    @Test
    public void dimensionSettingsKeepTheirValuesAndFallBackToDefaults() throws Exception
    {
        AdvanceTimeDimension dimension = new AdvanceTimeDimension(0);
        // Negative values fall back to 24000 and 0.
        assertEquals(24000L, dimension.setDayLength(-5L));
        assertEquals(0L, dimension.setWorldTick(-3L));
        dimension.setDayLength(1000L);
        dimension.setWorldTick(2500L);
        // The day tick is the world tick within its day: 2500 - 2 * 1000 = 500.
        assertEquals(500L, dimension.getDayTick());
        File dir = folder.newFolder();
        dimension.saveSettings(dir);

        AdvanceTimeDimension loaded = new AdvanceTimeDimension(0);
        loaded.loadSettings(dir);
        assertEquals(1000L, loaded.getDayLenght());
        assertEquals(2500L, loaded.getWorldTick());
        assertEquals(500L, loaded.getDayTick());

        // A file with a non-number, a negative tick and TickTime=5 loads as the defaults, and the
        // day tick comes out 0, not 5.
        Host.write(new File(dir, "advancetime.dimension"), "Time {\n    D:TicksPerDay=abc\n    D:TickWorld=-7\n    D:TickTime=5\n}\n");
        loaded.loadSettings(dir);
        assertEquals(24000L, loaded.getDayLenght());
        assertEquals(0L, loaded.getWorldTick());
        assertEquals(0L, loaded.getDayTick());
    }

    @Test
    public void theCalendarFileRenumbersMonthsAndRejectsUnevenOnes() throws Exception
    {
        AdvanceTimeCalendar calendar = new AdvanceTimeCalendar();
        // Day 59 of the default year is March 1: month index 2, day 1, after January's 31 and
        // February's 28 days.
        assertEquals(2, calendar.getMonthFromDayInYear(59));
        assertEquals(1, calendar.getMonthDayFromDayInYear(59));
        // Days run 0 to 364, so 365 is past the year and gives -1.
        assertEquals(-1, calendar.getMonthFromDayInYear(365));
        assertEquals(-1, calendar.getMonthDayFromDayInYear(365));

        File dir = folder.newFolder();
        // Loading from a folder with no calendar file writes one there.
        calendar.loadSettings(dir);
        assertTrue(new File(dir, "advancetime.calendar").isFile());

        // Removing January and adding a 5-day month at index 20, which lands at the end as index
        // 11, leaves 12 months of 365 - 31 + 5 = 339 days.
        calendar.removeMonth(0);
        calendar.addMonth(20, "Extra", 5);
        AdvanceTimeCalendar copy = new AdvanceTimeCalendar();
        // The byte form carries all month names and lengths across.
        copy.loadByteData(calendar.getByteData());
        assertEquals(12, copy.getMonthsInYear());
        assertEquals("February", copy.getMonth(0));
        assertEquals("Extra", copy.getMonth(11));
        assertEquals(339, copy.getDaysInYear());

        // A calendar with a month but no MONTHDAYS line is refused and the earlier months stay.
        copy.loadByteData("YEARSTART: 0\nMONTH: One\nDAY: Only\n".getBytes());
        assertEquals("February", copy.getMonth(0));
        copy.loadByteData("YEARSTART: 0\nMONTH: One\nMONTHDAYS: 10\nDAY: Only\n".getBytes());
        // Year start 0 is read as 1.
        assertEquals(1, copy.getYearStart());
        assertEquals("One", copy.getMonth(0));
        assertEquals(1, copy.getDaysInWeek());
    }

    @Test
    public void thePlayerFileSkipsBadEntries() throws Exception
    {
        File dir = folder.newFolder();
        Host.write(new File(dir, "players/advancetime.players"), "Alice 10 20 24000\nBob x 1 2\nCarol 1\n");
        AdvanceTimePlayers players = new AdvanceTimePlayers(new AdvanceTimeServer());
        players.loadPlayerMap(dir);
        players.savePlayerMap();
        assertEquals("Alice 10 20 24000", Host.read(new File(dir, "players/advancetime.players")).trim());
    }

    private static ea packet(String channel, int dimension, long dayLength, long worldTick) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(dimension);
        data.writeInt(20);
        data.writeLong(dayLength);
        data.writeLong(worldTick);
        data.writeLong(0L);
        ea packet = new ea();
        packet.a = channel;
        packet.c = bytes.toByteArray();
        packet.b = packet.c.length;
        return packet;
    }

    @Test
    public void theClientTakesOnlyPacketsForItsDimension() throws Exception
    {
        new AdvanceTimeMod();
        AdvanceTimeMod.proxy = new AdvanceTimeClient();
        bdd world = new bdd(DimensionManager.createProviderFor(0));
        AdvanceTimeMod.proxy.eventWorldLoad(world);
        bdi player = new bdi("Player");
        player.q = world;
        AdvanceTimePackets packets = new AdvanceTimePackets();

        // A packet for dimension -1 leaves the dimension-0 world at its default 24000.
        packets.onPacketData(null, packet("SERVER_INITSYNC", -1, 2400L, 600L), player);
        assertEquals(24000L, AdvanceTimeMod.proxy.getDayLength(world));
        ea shortPacket = packet("SERVER_INITSYNC", 0, 2400L, 600L);
        // An 8-byte payload is shorter than the 32 bytes written and is ignored.
        shortPacket.c = new byte[8];
        packets.onPacketData(null, shortPacket, player);
        assertEquals(24000L, AdvanceTimeMod.proxy.getDayLength(world));
        // Only a full packet for the player's own dimension applies, and it also makes the proxy
        // active.
        packets.onPacketData(null, packet("SERVER_INITSYNC", 0, 2400L, 600L), player);
        assertEquals(2400L, AdvanceTimeMod.proxy.getDayLength(world));
        assertEquals(600L, world.J());
        assertTrue(AdvanceTimeMod.proxy.isActive());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A calendar payload is a dimension int followed by the calendar text.
        new DataOutputStream(bytes).writeInt(0);
        bytes.write("YEARSTART: 7\nMONTH: Only\nMONTHDAYS: 3\nDAY: Someday\n".getBytes());
        ea calendar = new ea();
        calendar.a = "SERVER_CALENDAR";
        calendar.c = bytes.toByteArray();
        packets.onPacketData(null, calendar, player);
        // Day 0 of a calendar starting at year 7 is the first of its only month on its only
        // weekday.
        assertEquals("Someday, Only 1, 7", AdvanceTimeMod.proxy.strWorldDate(world));
    }

    @Test
    public void whileInactiveAllAsleepSkipToTheNextVanillaDay() throws Exception
    {
        js world = world(0);
        // A player created already asleep.
        uf sleeper = new uf("Sleeper")
        {
            {
                setSleeping(true);
            }

            @Override
            public void a(cv chat)
            {
            }
        };
        sleeper.q = world;
        world.h.add(sleeper);
        world.updateAllPlayersSleepingFlag();
        world.N().c(13000L);
        // A plain AdvanceTimeProxy, not the server one, is the inactive case the test name refers
        // to.
        AdvanceTimeProxy proxy = new AdvanceTimeProxy();
        // From 13000, the next 24000-tick day begins at 24000, and the sleeper is expected to be
        // awake afterwards.
        proxy.updateSleep(world);
        assertEquals(24000L, world.N().g());
        assertFalse(sleeper.bh());
    }
}
