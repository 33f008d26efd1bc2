/*
 * Checks AdvanceTime.getInterface() in two settings: in the test's own class loader, where no host
 * has loaded the mod, and inside a running Host, where the interface is the client proxy. Classes
 * reached through the host's loader are not the test's own, so those calls go through reflection
 * and compare class names as strings. Results of generated commands are read back from the host's
 * log and chat lines with Host.await.
 */
package nvg.advancetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import net.minecraftforge.common.DimensionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.js;

/** The API that other mods use: AdvanceTime.getInterface() and the commands it generates. */
public class ApiTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void withoutTheModTheApiIsTheShell() throws Exception
    {
        // No host has loaded the mod in this class loader, so the mod has no proxy.
        IAdvanceTime api = AdvanceTime.getInterface();
        assertTrue(api instanceof AdvanceTimeShell);
        js world = new js(DimensionManager.createProviderFor(0), folder.getRoot());
        // The expected strings match 30000 ticks on a 24000-tick day whose tick 0 is 6:00: (30000
        // + 6000) / 24000 gives day 1, the second day of the year, and 6000 ticks past 6:00 is
        // 12:00.
        world.b(30000L);
        assertEquals("12:00", api.strWorldTime(world));
        assertEquals("Monday, January 2, 1000", api.strWorldDate(world));
        // 59 * 24000 - 6000 is the midnight that begins day 59, which is March 1 after 31 + 28
        // days; 990 more ticks make minute 61, which rolls over to 1:00.
        world.b(59 * 24000L - 6000L + 990L);
        assertEquals("1:00", api.strWorldTime(world));
        assertEquals("Wenesday, March 1, 1000", api.strWorldDate(world));
        // A day length of 0 gives 0 days, not a division by zero.
        assertEquals(0L, api.getDays(100L, 0L));
    }

    @Test
    public void theApiIsTheModsProxy() throws Exception
    {
        try (Host host = Host.client(folder.getRoot()))
        {
            // The object comes from the host's class loader, so its class is checked by name; an
            // instanceof against this loader's types would not match.
            Object api = api(host);
            assertEquals("nvg.advancetime.client.AdvanceTimeClient", api.getClass().getName());
            assertEquals(Boolean.TRUE, api.getClass().getMethod("isActive").invoke(api));
            host.send("sky");
            host.await("\\[SKY\\] Dimension 0: time 6:\\d\\d, date Sunday, January 1, 1000");
        }
    }

    @Test
    public void generatedCommandsRunOnTheServerAndTheClient() throws Exception
    {
        try (Host host = Host.client(folder.getRoot()))
        {
            final Object api = api(host);
            final Method time = api.getClass().getMethod("generateTimeCommand", String.class);
            Method calendar = api.getClass().getMethod("generateCalendarCommand", String.class);
            Object server = loader(host).loadClass("net.minecraft.server.MinecraftServer").getMethod("F").invoke(null);
            // Queued with addTask so the generated time command runs as a server task; the lambda
            // wraps reflective exceptions because Runnable cannot throw checked ones.
            server.getClass().getMethod("addTask", Runnable.class).invoke(server, (Runnable) () -> {
                try
                {
                    time.invoke(api, "set daylength 1200 dimension 0");
                }
                catch (ReflectiveOperationException e)
                {
                    throw new RuntimeException(e);
                }
            });
            host.await("\\[INFO\\] \\[AdvanceTime\\] <Server> Time changed: day length 1.00 minutes");
            host.await("\\[CHAT\\] Time change: Day length 1.00 minutes\n");

            time.invoke(api, "get daylength");
            host.await("\\[CHAT\\] Day length: 1.00 minutes");
            calendar.invoke(api, "show");
            host.await("\\[CHAT\\] Unknown command.");
        }
    }

    /** The class loader of the running host, which the server thread has from the launcher. */
    private static ClassLoader loader(Host host)
    {
        return host.thread("Server thread").getContextClassLoader();
    }

    /** What AdvanceTime.getInterface() gives a mod inside the running host. */
    private static Object api(Host host) throws Exception
    {
        return loader(host).loadClass("nvg.advancetime.AdvanceTime").getMethod("getInterface").invoke(null);
    }
}
