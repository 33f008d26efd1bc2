// Stand-in for the game's server: its worlds, commands, players and log, a plain loop (run) and a
// plain tick of every world (t). Transformed by the mod, so no method joins two reference types or
// calls a static interface method.
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

import unnamed.ChunkCoordinates;
import unnamed.ICommandSender;
import unnamed.LogAgent;
import unnamed.NetworkListenThread;
import unnamed.PlayerList;
import unnamed.Profiler;
import unnamed.TaskQueue;
import unnamed.aa;
import unnamed.abw;
import unnamed.b;
import unnamed.cv;
import unnamed.hr;
import unnamed.js;

public abstract class MinecraftServer implements ICommandSender, Runnable
{
    private static MinecraftServer instance;

    protected final Profiler a = new Profiler();
    protected js[] b = new js[0];
    protected final List p = new ArrayList();
    protected final PlayerList t = new PlayerList(this);
    protected boolean R;
    protected boolean v;
    protected int w;
    public Hashtable<Integer, long[]> worldTickTimes = new Hashtable<Integer, long[]>();

    private final File dataDirectory;
    private final aa commandManager = new aa();
    private final LogAgent logAgent = new LogAgent();
    private final NetworkListenThread networkThread = new NetworkListenThread();
    private final TaskQueue tasks = new TaskQueue();

    public MinecraftServer(File dataDirectory)
    {
        instance = this;
        this.dataDirectory = dataDirectory;
        p.add(tasks);
    }

    public static MinecraftServer F()
    {
        return instance;
    }

    /** Loads the worlds; false when the server cannot start. */
    protected abstract boolean d();

    public void run()
    {
        try
        {
            if (d())
            {
                FMLCommonHandler.instance().handleServerStarted();
                R = true;
                while (o())
                {
                    s();
                    // The tick rate comes from a fixed 50 ms sleep after each tick, whereas the
                    // game's loop measures elapsed time and runs extra ticks to catch up.
                    Thread.sleep(50L);
                }
                FMLCommonHandler.instance().handleServerStopping();
            }
        }
        catch (Throwable throwable)
        {
            an().c("Encountered an unexpected exception", throwable);
        }
        finally
        {
            m();
            FMLCommonHandler.instance().handleServerStopped();
            v = true;
            r();
        }
    }

    /** One server tick; the worlds are saved every 900 ticks. */
    public void s()
    {
        ++w;
        t();
        if (w % 900 == 0)
            saveWorlds();
    }

    /**
     * Unlike the game's tick, no time updates, FML pre- and post-world tick hooks or
     * worldTickTimes entries come from here; each world just runs b and then h.
     */
    public void t()
    {
        for (int k = 0; k < b.length; k++)
        {
            b[k].b();
            b[k].h();
        }
        for (int k = 0; k < p.size(); k++)
            ((hr) p.get(k)).a();
    }

    protected void saveWorlds()
    {
        e("Saving worlds");
        for (int k = 0; k < b.length; k++)
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Save(b[k]));
    }

    /** Stops the server: the worlds are saved and dropped. */
    public void m()
    {
        // Unlike the game's stop, the network listener is not stopped and player data is not
        // saved; only the worlds are saved and unloaded.
        e("Stopping server");
        saveWorlds();
        for (int k = 0; k < b.length; k++)
        {
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(b[k]));
            DimensionManager.setWorld(b[k].t.i, null);
        }
    }

    public void initiateShutdown()
    {
        R = false;
    }

    public boolean o()
    {
        return R;
    }

    public void addTask(Runnable task)
    {
        tasks.add(task);
    }

    protected void a(b report)
    {
    }

    public b b(b report)
    {
        return report;
    }

    // The stand-in ends when its threads end; it never exits the process.
    protected void r()
    {
    }

    public js a(int dimension)
    {
        return DimensionManager.getWorld(dimension);
    }

    public aa G()
    {
        return commandManager;
    }

    public PlayerList af()
    {
        return t;
    }

    public NetworkListenThread ag()
    {
        return networkThread;
    }

    public LogAgent an()
    {
        return logAgent;
    }

    public void e(String message)
    {
        logAgent.a(message);
    }

    public void f(String message)
    {
        logAgent.b(message);
    }

    public File q()
    {
        return dataDirectory;
    }

    public boolean u()
    {
        return true;
    }

    public String c_()
    {
        return "Server";
    }

    public void a(cv chat)
    {
        System.out.println(chat.plain());
    }

    public boolean a(int permissionLevel, String command)
    {
        return true;
    }

    public ChunkCoordinates b()
    {
        return new ChunkCoordinates(0, 64, 0);
    }

    public abw f_()
    {
        return a(0);
    }
}
