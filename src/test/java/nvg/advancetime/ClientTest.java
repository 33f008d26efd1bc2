/*
 * Drives a single-player Host through its console, one test per behaviour: item icons and recipes,
 * the config switches, login sync and the player file, the /time command and its tab completion,
 * sleep, the clock and calendar items, what the client world and sky show, the NEI and TMI time
 * buttons and a custom calendar file. Files under config/ and world/ are written before a host
 * starts so the mod finds them at startup. Each await searches only after the previous match, so
 * expected lines must come in the order they are awaited.
 */
package nvg.advancetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Single player: the local player's lines, what reaches its client, and the sky. */
public class ClientTest
{
    /**
     * Crafting line for the Digital Clock: three rows split by '/', each of three comma-separated
     * ingredient names.
     */
    private static final String CLOCK = "craft ingotIron,ingotIron,ingotIron/yellowDust,redstone,yellowDust/ingotIron,ingotIron,ingotIron";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir()
    {
        return folder.getRoot();
    }

    private static void writeConfig(File dir, String feature) throws Exception
    {
        // Writes a whole config file holding one line in the Feature category; the keys left out
        // take their defaults.
        Host.write(new File(dir, "config/AdvanceTime/advancetime.cfg"), "Feature {\n    " + feature + "\n}\n");
    }

    /** A day of 2400 ticks at 12:00, day tick 600. */
    private static void shortDayAtNoon(Host host) throws Exception
    {
        // 2400 ticks is a tenth of the default 24000, so noon, a quarter of a day after 6:00,
        // falls on day tick 600.
        host.send("/time set daylength 2400");
        host.await("\\[CHAT\\] Time change: Successful");
        host.send("/time set noon");
        host.await("\\[CHAT\\] Time change: 12:00 .*NOON ticks 600");
    }

    @Test
    public void itemsAreNamedWithIconsAndRecipes() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            assertTrue(host.text().contains("Icon advancetime:digitalclock from assets/advancetime/textures/items/digitalclock.png"));
            assertTrue(host.text().contains("Icon advancetime:calendar from assets/advancetime/textures/items/calendar.png"));
            host.send("craft ingotIron/book");
            host.await("\\[GAME\\] Crafted Calendar");
            host.send(CLOCK);
            host.await("\\[GAME\\] Crafted Digital Clock");
        }
    }

    @Test
    public void disabledItemsHaveNoRecipes() throws Exception
    {
        writeConfig(dir(), "B:Enable_Items=false");
        try (Host host = Host.client(dir()))
        {
            assertFalse(host.text().contains("Icon advancetime:calendar"));
            host.send("craft ingotIron/book");
            host.await("\\[GAME\\] Nothing can be crafted from that");
        }
    }

    @Test
    public void theServerSyncsItsPlayersEvery1200Ticks() throws Exception
    {
        // Starting the server tick count at 1160 makes it reach 1200 within the first 40 ticks;
        // Host.client has already moved past the login packets, so the INITSYNC awaited here is a
        // later one.
        Host.write(new File(dir(), "world/advancetime.server"), "AdvanceTime {\n    S:TickServer=1160\n}\n");
        try (Host host = Host.client(dir()))
        {
            host.await("\\[NETWORK\\] Packet SERVER_INITSYNC");
        }
    }

    @Test
    public void tabCompletesTheTimeCommand() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            host.send("tab /time s");
            host.await("\\[GAME\\] Tab: \\[set\\]");
            host.send("tab /time set n");
            host.await("\\[GAME\\] Tab: \\[night\\]");
            host.send("tab /ati");
            host.await("\\[GAME\\] Tab: \\[atime\\]");
        }
    }

    @Test
    public void aFirstLoginIsSyncedSilentlyAndTheLogoutIsRecorded() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            // Checked on the whole text because Host.client already awaited past this packet.
            assertTrue(host.text().contains("[NETWORK] Packet SERVER_INITSYNC"));
            // Gives the login time to send any chat before checking that none came.
            Host.sleep(1500);
            assertFalse(host.text(), host.text().contains("[CHAT]"));
        }
        // Read after close, once the host has stopped; the record holds the name, two counts of at
        // least 20 and then 24000.
        String[] record = Host.read(new File(dir(), "world/players/advancetime.players")).trim().split(" ");
        assertEquals("Player", record[0]);
        assertTrue(Long.parseLong(record[1]) >= 20);
        assertTrue(Long.parseLong(record[2]) >= 20);
        assertEquals("24000", record[3]);
    }

    private void addOnTheServer(long ticks) throws Exception
    {
        // Awaiting the ADD line makes sure the command ran before close stops the dedicated server
        // on the same game directory.
        try (Host server = Host.server(dir()))
        {
            server.send("time add " + ticks + " dimension 0");
            server.await("ADD ticks");
        }
    }

    @Test
    public void aReturningPlayerHearsGameplayDaysPassedAndDate() throws Exception
    {
        // A first client session records the player before any time passes.
        Host.client(dir()).close();
        // 48000 ticks is two 24000-tick days, hence "2 days" and day index 2, Tuesday January 3.
        addOnTheServer(48000);
        try (Host host = Host.client(dir()))
        {
            host.await("\\[CHAT\\] Player: Total gameplay is 00:00:0\\d");
            host.await("\\[CHAT\\] Player: 2 days have passed since last login");
            host.await("\\[CHAT\\] Current date: Tuesday, January 3, 1000");
        }
        // One more day gives the singular wording.
        addOnTheServer(24000);
        try (Host host = Host.client(dir()))
        {
            host.await("\\[CHAT\\] Player: 1 day has passed since last login");
        }
    }

    @Test
    public void changingDimensionAndRespawningResyncTheClient() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            // Sets noon in the Nether and then travels there; arriving brings a fresh INITSYNC and
            // calendar for dimension -1.
            host.send("/time set noon dimension -1", "travel -1");
            host.await("\\[NETWORK\\] Packet SERVER_INITSYNC");
            host.await("\\[NETWORK\\] Packet SERVER_CALENDAR");
            host.send("sky");
            host.await("\\[SKY\\] Dimension -1: time 12:\\d\\d, date Sunday, January 1, 1000");
            // Respawning puts the player back in dimension 0, which is still at its morning time.
            host.send("respawn");
            host.await("\\[NETWORK\\] Packet SERVER_INITSYNC");
            host.await("\\[NETWORK\\] Packet SERVER_CALENDAR");
            host.send("sky");
            host.await("\\[SKY\\] Dimension 0: time 6:\\d\\d");
        }
    }

    @Test
    public void aNewDaySendsTheDate() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            // Midnight begins a new day, so the date of day 1 reaches chat without being asked
            // for.
            host.send("/time set midnight");
            host.await("\\[CHAT\\] Current date: Monday, January 2, 1000");
        }
    }

    @Test
    public void aLongSleepShortensTheNightAndWakesAllAt530() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            host.send("sleep");
            // At the starting 6:00 the bed refuses.
            host.await("\\[GAME\\] You can only sleep at night");
            // 22000 ticks is 6 + 22 hours, past 24, so 4:00.
            host.send("/time set 22000", "sleep");
            host.await("\\[GAME\\] You are in bed");
            host.send("/time get daylength");
            // While everyone sleeps the day shrinks to 1440 ticks, 1440 / 20 / 60 = 1.20 minutes,
            // so the rest of the night passes quickly.
            host.await("\\[CHAT\\] Day length: 1.20 minutes .*1440 ticks");
            host.await("\\[GAME\\] You woke up");
            host.send("/time", "/time get daylength");
            // After waking the time is about 5:30 and the day is back to 24000 ticks.
            host.await("\\[CHAT\\] Current time: 5:3\\d ");
            host.await("\\[CHAT\\] Day length: 20.00 minutes .*24000 ticks");
        }
    }

    @Test
    public void withoutLongSleepTheWorldJumpsToTheNextDay() throws Exception
    {
        writeConfig(dir(), "B:Long_Sleep_Enabled=false");
        try (Host host = Host.client(dir()))
        {
            host.send("/time set 22000", "sleep");
            host.await("\\[GAME\\] You woke up");
            host.send("/time");
            // Tick 240xx is just past 24000, the 6:00 that opens the next day.
            host.await("\\[CHAT\\] Current time: 6:0\\d  \\( ID 0 'Overworld' : tick 240\\d\\d");
        }
    }

    @Test
    public void leavingTheBedEarlyRestoresTheDay() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            host.send("/time set 22000", "sleep");
            host.await("\\[GAME\\] You are in bed");
            host.send("/time get daylength");
            // Confirms the short sleeping day is in force before leaving the bed.
            host.await("1440 ticks");
            host.send("wake");
            host.await("\\[GAME\\] You woke up");
            host.send("/time get daylength", "/time");
            host.await("\\[CHAT\\] Day length: 20.00 minutes .*24000 ticks");
            // Leaving early restores 24000 ticks and leaves the clock near 4:00, where sleep
            // began.
            host.await("\\[CHAT\\] Current time: 4:\\d\\d ");
        }
    }

    @Test
    public void theDigitalClockTellsTheTime() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            host.send("use Digital Clock");
            // Using an item the player lacks only reports its absence.
            host.await("\\[GAME\\] You have no Digital Clock");
            host.send(CLOCK, "use Digital Clock");
            host.await("\\[CHAT\\] Current time: 6:0\\d\n");
            // The last 40 ticks of an hour count as the next hour, as in /time.
            host.send("/time set 960", "use Digital Clock");
            // 960 / 16 = 60 minutes, so the hour rolls over exactly to 7:00.
            host.await("\\[CHAT\\] Current time: 7:00\n");
        }
    }

    @Test
    public void theCalendarTellsTheDate() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            host.send("craft ingotIron/book", "use Calendar");
            // A new world starts on Sunday, January 1, 1000.
            host.await("\\[CHAT\\] Current date: Sunday, January 1, 1000");
        }
    }

    @Test
    public void theClientTakesDayLengthAndTimeOfItsDimension() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            shortDayAtNoon(host);
            host.send("sky");
            // The sky line reads the client world, so the day length and time set on the server
            // have reached the client.
            host.await("\\[SKY\\] Dimension 0: time 12:\\d\\d, date Sunday, January 1, 1000");
        }
    }

    @Test
    public void theClientWorldTimeAdvances() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            shortDayAtNoon(host);
            host.send("sky");
            // group(1) captures the clock reading; the two readings are compared as strings, which
            // orders equal-length readings such as 12:05 and 12:07.
            String first = host.await("\\[SKY\\] Dimension 0: time (12:\\d\\d)").group(1);
            Host.sleep(1000);
            host.send("sky");
            String second = host.await("\\[SKY\\] Dimension 0: time (\\d+:\\d\\d)").group(1);
            assertTrue(first + " then " + second, second.compareTo(first) > 0);
        }
    }

    @Test
    public void theSkyFollowsTheDayLength() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            shortDayAtNoon(host);
            host.send("sky");
            // At noon of the first day the moon phase is 0.
            host.await("sun angle 0\\.0\\d\\d, moon phase 0");
            // 8400 ticks is 3.5 days of 2400; from day tick 600 the world tick becomes 9000, which
            // is day (9000 + 600) / 2400 = 4, Thursday January 5, at day tick 1800, midnight.
            host.send("/time add 8400");
            host.await("\\[CHAT\\] Time change: Successful");
            host.send("sky");
            host.await("time 0:\\d\\d, date Thursday, January 5, 1000, sun angle 0\\.5\\d\\d, moon phase 3");
        }
    }

    @Test
    public void theNeiTimeButtonScalesToTheDayLength() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            // The client world class has been transformed before any button is pressed.
            assertTrue(host.text().contains("[AdvanceTime Transformer] Transformation Complete 'unnamed.bdd'"));
            host.send("/time set daylength 2400");
            host.await("\\[CHAT\\] Time change: Successful");
            host.send("nei 6");
            host.await("Transformation Complete 'codechicken.nei.NEIClientUtils'");
            // The expected 600 ticks is 6000 scaled by 2400 / 24000, which is 12:00 on the short
            // day.
            host.await("\\[CHAT\\] Time change: 12:00 \\( ID: 0 'Overworld' : VALUE ticks 600 \\)");
        }
    }

    @Test
    public void theTmiTimeButtonScalesToTheDayLength() throws Exception
    {
        try (Host host = Host.client(dir()))
        {
            host.send("/time set daylength 2400");
            host.await("\\[CHAT\\] Time change: Successful");
            host.send("tmi 18");
            host.await("Transformation Complete 'TMIUtils'");
            // Likewise 18000 scaled by a tenth is 1800, three quarters of the day, which shows as
            // 0:00.
            host.await("\\[CHAT\\] Time change: 0:00 \\( ID: 0 'Overworld' : VALUE ticks 1800 \\)");
        }
    }

    @Test
    public void aCustomCalendarShapesEveryDate() throws Exception
    {
        // Ten 30-day months make a 300-day year with a five-day week, starting in year 1.
        StringBuilder calendar = new StringBuilder("YEARSTART: 1\n");
        for (int month = 1; month <= 10; month++)
            calendar.append("MONTH: Month").append(month).append('\n');
        for (int month = 1; month <= 10; month++)
            calendar.append("MONTHDAYS: 30\n");
        for (String day : new String[] { "Oneday", "Twoday", "Threeday", "Fourday", "Fiveday" })
            calendar.append("DAY: ").append(day).append('\n');
        Host.write(new File(dir(), "world/advancetime.calendar"), calendar.toString());
        try (Host host = Host.client(dir()))
        {
            // Day 36 is the 7th of the second month (36 - 30 = 6, counted from 1), and 36 mod 5 =
            // 1 picks the second weekday.
            host.send("/time add " + 24000 * 36, "craft ingotIron/book", "use Calendar");
            host.await("\\[CHAT\\] Current date: Twoday, Month2 7, 1");
            // 300 more days is exactly one year, so only the year changes; 336 mod 5 is still 1.
            host.send("/time add " + 24000 * 300);
            host.await("\\[CHAT\\] Current date: Twoday, Month2 7, 2");
            host.send("sky");
            // The sky line shows the client holds the custom calendar too.
            host.await("date Twoday, Month2 7, 2");
        }
    }
}
