// Stand-in for the game's client: its world and player, a 20-ticks-a-second loop on the client
// thread, the packets and chat that reach it, and the local player's input lines.
package unnamed;

import cpw.mods.fml.common.Loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

public class atv implements cm
{
    private static atv instance;

    public bdd f;
    public bdi h;
    private final MinecraftServer server;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
    private boolean quitting;

    public atv(MinecraftServer server, String username)
    {
        instance = this;
        this.server = server;
        h = new bdi(username);
        for (yc item : yc.items())
            item.a(new mt());
    }

    public static atv w()
    {
        return instance;
    }

    public void addTask(Runnable task)
    {
        tasks.add(task);
    }

    public void print(final String line)
    {
        addTask(new Runnable()
        {
            public void run()
            {
                System.out.println(line);
            }
        });
    }

    /** Runs the integrated server and this client until the player quits and the server has stopped. */
    public void run(Thread serverThread) throws InterruptedException
    {
        serverThread.start();
        server.addTask(new Runnable()
        {
            public void run()
            {
                server.af().login(h.bu, atv.this);
            }
        });
        Thread input = new Thread(new Runnable()
        {
            public void run()
            {
                readInput();
            }
        }, "Input");
        input.setDaemon(true);
        input.start();
        long nextTick = System.nanoTime();
        while (!quitting || serverThread.isAlive() || !tasks.isEmpty())
        {
            for (Runnable task; (task = tasks.poll()) != null; )
                task.run();
            // Only the queued tasks and one call on the world run each tick; the game's client
            // also updates its screen, renderer and player input.
            if (f != null)
                f.b();
            nextTick += 50000000L;
            long wait = nextTick - System.nanoTime();
            if (wait > 0)
                Thread.sleep(wait / 1000000L);
        }
    }

    private void readInput()
    {
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = reader.readLine()) != null; )
            {
                final String command = line.trim();
                addTask(new Runnable()
                {
                    public void run()
                    {
                        command(command);
                    }
                });
                if (command.equals("quit"))
                    return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        addTask(new Runnable()
        {
            public void run()
            {
                command("quit");
            }
        });
    }

    /** One input line of the local player, on the client thread. */
    private void command(final String line)
    {
        if (quitting || line.isEmpty())
            return;
        final String argument = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        String word = line.startsWith("/") ? "/" : line.split(" ")[0];
        try
        {
            if (word.equals("/"))
                h.b(line);
            else if (word.equals("nei"))
                pressTimeButton("codechicken.nei.NEIClientUtils", Integer.parseInt(argument));
            else if (word.equals("tmi"))
                pressTimeButton("TMIUtils", Integer.parseInt(argument));
            else if (word.equals("sky"))
                printSky();
            else if (word.equals("quit"))
                quit();
            else if (word.equals("use") || word.equals("craft") || word.equals("sleep") || word.equals("wake")
                    || word.equals("travel") || word.equals("respawn") || word.equals("tab"))
                onServer(word, argument);
            else
                System.out.println("[GAME] Unknown input '" + line + "'");
        }
        catch (Exception e)
        {
            System.out.println("[GAME] Cannot do '" + line + "': " + e);
        }
    }

    /** What the player does in the world, done by its server-side player on the server thread. */
    private void onServer(final String word, final String argument)
    {
        server.addTask(new Runnable()
        {
            public void run()
            {
                jv player = server.af().f(h.bu);
                if (word.equals("use"))
                    player.use(argument);
                else if (word.equals("craft"))
                    player.craft(argument);
                else if (word.equals("sleep"))
                    player.sleep();
                else if (word.equals("wake"))
                    player.a(false, true, true);
                else if (word.equals("travel"))
                    server.af().travel(player, Integer.parseInt(argument));
                else if (word.equals("respawn"))
                    server.af().respawn(player);
                else
                    player.status("Tab: " + server.G().getPossibleCommands(player, argument));
            }
        });
    }

    private void pressTimeButton(String className, int hour) throws Exception
    {
        Class.forName(className, true, atv.class.getClassLoader()).getMethod("setHourForward", int.class).invoke(null, hour);
    }

    /** What the client shows: time and date through the time API, as a client-side mod asks, and the sky. */
    private void printSky() throws Exception
    {
        Object api = Class.forName("nvg.advancetime.AdvanceTime", true, atv.class.getClassLoader()).getMethod("getInterface").invoke(null);
        Method time = api.getClass().getMethod("strWorldTime", abw.class);
        Method date = api.getClass().getMethod("strWorldDate", abw.class);
        System.out.println(String.format("[SKY] Dimension %d: time %s, date %s, sun angle %.3f, moon phase %d",
                f.t.i, time.invoke(api, f), date.invoke(api, f), f.t.a(f.J(), 0.0F), f.t.a(f.J())));
    }

    private void quit()
    {
        quitting = true;
        leaveWorld();
        server.addTask(new Runnable()
        {
            public void run()
            {
                server.af().logout(server.af().f(h.bu));
                server.initiateShutdown();
            }
        });
    }

    /** The server put the player in a dimension: the client drops its world and makes the new one. */
    public void joinWorld(int dimension)
    {
        leaveWorld();
        f = new bdd(DimensionManager.createProviderFor(dimension));
        h.q = f;
        h.ar = dimension;
        f.h.add(h);
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(f));
    }

    private void leaveWorld()
    {
        if (f == null)
            return;
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(f));
        f = null;
    }

    public void receivePacket(ea packet)
    {
        System.out.println("[NETWORK] Packet " + packet.a + " (" + packet.b + " bytes)");
        Loader.receivePacket(this, packet, h);
    }
}
