/*
 * Runs a dedicated Host and types time commands at its console, reading replies from its log:
 * config and save files, restarting, the tick counters, and each form of time and atime get, set
 * and add, along with the errors that bring back the usage help. tick and setting parse numbers
 * from command replies and saved files; several tests compare ticks before and after a command,
 * with bounds loose enough for the ticks that pass meanwhile. Each test gets a fresh temporary
 * game directory, so every host starts a new world.
 */
package nvg.advancetime;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The dedicated server, typed at its console. */
public class ServerTest
{
    /**
     * Heading of the usage help printed after a refused command.
     */
    private static final String USAGE = "Time Command Usage:";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The world tick that "time get" reports for a dimension. */
    static long tick(Host host, int dimension) throws Exception
    {
        host.send("time get dimension " + dimension);
        // The console reply has two spaces before the parenthesis, the log line one; group 1
        // captures the world tick.
        return host.awaitNumber("Current time: \\d+:\\d\\d  \\( ID " + dimension + " '[^']+' : tick (\\d+)");
    }

    static long setting(String text, String key)
    {
        // Matches a typed config line such as S:TickServer=5000 and returns its number; fails with
        // the whole text when the key is missing.
        Matcher matcher = Pattern.compile(":" + key + "=(\\d+)").matcher(text);
        assertTrue(text, matcher.find());
        return Long.parseLong(matcher.group(1));
    }

    @Test
    public void configIsWrittenWithDefaultsAndRead() throws Exception
    {
        File config = new File(folder.getRoot(), "config/AdvanceTime/advancetime.cfg");
        // A value written before the first start survives, and the keys left out are added with
        // defaults.
        Host.write(config, "Feature {\n    I:Long_Sleep_Tick=2000\n}\n");
        // Starting and stopping is enough to write the config.
        Host.server(folder.getRoot()).close();
        String text = Host.read(config);
        assertTrue(text, text.contains("I:Long_Sleep_Tick=2000"));
        assertTrue(text, text.contains("B:Enable_Items=true"));
        assertTrue(text, text.contains("B:Long_Sleep_Enabled=true"));
        assertTrue(text, text.contains("I:idCalendar=745"));
    }

    @Test
    public void aRestartResumesTheSavedTimeAndDayLength() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            // One change to the Overworld's day length and one to the Nether's time, so both kinds
            // of saved value can be checked after a restart.
            host.send("time set daylength 1200 dimension 0", "time add 5000 dimension -1");
            host.await("ADD ticks \\d+ \\+ 5000");
        }
        // Each dimension, 0 in world, -1 in DIM-1 and 1 in DIM1, gets its own dimension and
        // calendar files; the server counter and the player file sit in world.
        for (String path : new String[] { "world/advancetime.server", "world/players/advancetime.players", "world/advancetime.dimension",
                "world/advancetime.calendar", "world/DIM-1/advancetime.dimension", "world/DIM-1/advancetime.calendar",
                "world/DIM1/advancetime.dimension", "world/DIM1/advancetime.calendar" })
            assertTrue(path, new File(folder.getRoot(), path).isFile());
        long savedNether = setting(Host.read(new File(folder.getRoot(), "world/DIM-1/advancetime.dimension")), "TickWorld");
        long savedServer = setting(Host.read(new File(folder.getRoot(), "world/advancetime.server")), "TickServer");
        assertTrue(savedNether >= 5000);

        try (Host host = Host.server(folder.getRoot()))
        {
            host.send("time get daylength dimension 0");
            host.await("Day length: 1.00 minutes  \\( ID 0 'Overworld' : 1200 ticks");
            long nether = tick(host, -1);
            // The Nether resumes from its saved tick; under 200 ticks may pass between start and
            // the query.
            assertTrue(nether + " after " + savedNether, nether >= savedNether && nether < savedNether + 200);
        }
        // The server tick counter kept growing from the saved value.
        assertTrue(setting(Host.read(new File(folder.getRoot(), "world/advancetime.server")), "TickServer") > savedServer);
    }

    @Test
    public void theWorldTickIsTheModsClock() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            // Both the world class and the server class were transformed at startup.
            assertTrue(host.text().contains("Transformation Complete 'unnamed.js'"));
            assertTrue(host.text().contains("Transformation Complete 'net.minecraft.server.MinecraftServer'"));
            long first = tick(host, 0);
            Host.sleep(1000);
            long second = tick(host, 0);
            // About 20 ticks pass in a second; 10 to 40 allows for command delay.
            assertTrue(first + " then " + second, second - first >= 10 && second - first <= 40);
        }
    }

    @Test
    public void theServerCountsItsTicks() throws Exception
    {
        // Starts the server tick counter at 5000.
        Host.write(new File(folder.getRoot(), "world/advancetime.server"), "AdvanceTime {\n    I:TicksPerSecond=20\n    S:TickServer=5000\n}\n");
        try (Host host = Host.server(folder.getRoot()))
        {
            Host.sleep(1000);
        }
        long ticks = setting(Host.read(new File(folder.getRoot(), "world/advancetime.server")), "TickServer");
        // At least 10 ticks of the one-second sleep are counted; under 100 covers start and stop.
        assertTrue(Long.toString(ticks), ticks >= 5010 && ticks < 5100);
    }

    @Test
    public void timeGetTellsTheTimeOfADimension() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            host.send("time get dimension -1");
            // Each reply goes to the log with a prefix and to the console.
            host.await("\\[INFO\\] \\[AdvanceTime\\] <Server> Current time: 6:0\\d \\( ID -1 'Nether' : tick \\d+ \\)");
            host.await("Current time: 6:0\\d  \\( ID -1 'Nether' : tick \\d+ \\)");
        }
    }

    @Test
    public void timeGetDaylength() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            host.send("time get daylength dimension 1");
            // The End keeps the default day length: 24000 ticks / 20 / 60 = 20.00 minutes.
            host.await("Day length: 20.00 minutes  \\( ID 1 'The End' : 24000 ticks \\)");
        }
    }

    @Test
    public void timeSetNeverGoesBackwards() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            host.send("time set noon dimension 0");
            // Noon is 6000 ticks, 6 hours after 6:00.
            host.await("Time change: 12:00 \\( ID: 0 'Overworld' : NOON ticks 6000 \\)");
            long noon = tick(host, 0);
            host.send("time set morning dimension 0");
            // Morning is 22500, 4:31 since 500 / 16 = 31 minutes past 4:00; the tick check
            // confirms the clock moved on to the next morning, not back.
            host.await("Time change: 4:31 \\( ID: 0 'Overworld' : MORNING ticks 22500 \\)");
            assertTrue(tick(host, 0) > noon);
            host.send("time set 100 dimension 0");
            // A plain number sets that day tick; 100 / 16 = 6 minutes past 6:00.
            host.await("Time change: 6:06 \\( ID: 0 'Overworld' : VALUE ticks 100 \\)");
        }
    }

    @Test
    public void setDaylengthKeepsTheHourAndMinute() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            host.send("time set noon dimension 0", "time set daylength 1200 dimension 0");
            // 1200 ticks is one minute; from noon the clock stays at 12:0x.
            host.await("Time change: Day length 1.00 minutes \\( ID: 0 : tick 1200 \\)");
            host.send("time get dimension 0");
            host.await("Current time: 12:0\\d  \\( ID 0 'Overworld'");
        }
    }

    @Test
    public void timeAddMovesTimeForwardOnly() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            long before = tick(host, 1);
            host.send("time add 1000 dimension 1");
            host.await("Time change: \\d+:\\d\\d \\( ID: 1 'The End' : ADD ticks 1000 \\)");
            // At least 1000 more, since ticks also pass while the command runs.
            assertTrue(tick(host, 1) >= before + 1000);
            // Negative amounts are refused with the usage help.
            host.send("time add -5 dimension 1");
            host.await("Invalid add time value");
            host.await(USAGE);
        }
    }

    @Test
    public void theConsoleNamesADimensionAndGetsHelpOnWrongInput() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            // At the console a command without a dimension id is refused.
            host.send("time");
            host.await("Invalid dimension id value");
            host.await(USAGE);
            host.send("time help");
            host.await(USAGE);
            host.send("time set banana dimension 0");
            host.await("Invalid set time value");
            host.await(USAGE);
            // 7 parses as a number but is none of the world's dimensions, so a different message
            // comes.
            host.send("time dimension 7");
            host.await("\\[AdvanceTime\\] Invalid dimension id\n");
            host.await(USAGE);
        }
    }

    @Test
    public void commandUsageErrorsAnswerWithHelp() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            // Baseline for checking that none of the bad commands moved the time.
            long before = tick(host, 0);
            host.send("time set");
            host.await("Invalid set parameter");
            // 0 is refused as a day length, and so is a word.
            host.send("time set daylength 0 dimension 0");
            host.await("Invalid day length value");
            host.send("time set daylength long dimension 0");
            host.await("Invalid day length value");
            host.send("time dimension x");
            host.await("Invalid dimension id value");
            // A wrong verb, a bare number, a repeated option and two actions in one line each
            // bring back the help.
            for (String line : new String[] { "time get set dimension 0", "time stop dimension 0", "time 500 dimension 0",
                    "time dimension 0 dimension 0", "time add 5 add 5 dimension 0" })
            {
                host.send(line);
                host.await(USAGE);
            }
            // Still the default day length and under 200 ticks later, so no bad line changed
            // anything.
            host.send("time get daylength dimension 0");
            host.await("24000 ticks");
            assertTrue(tick(host, 0) < before + 200);
        }
    }

    @Test
    public void atimeIsTheSameCommand() throws Exception
    {
        try (Host host = Host.server(folder.getRoot()))
        {
            host.send("atime set evening dimension 0");
            // atime answers as time does: evening is 12000 ticks, 18:00.
            host.await("Time change: 18:00 \\( ID: 0 'Overworld' : EVENING ticks 12000 \\)");
            host.send("atime help");
            host.await(USAGE);
        }
    }
}
