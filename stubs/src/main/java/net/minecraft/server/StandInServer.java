// Stand-in host: starts the game after the launcher. It loads the mods, then runs a dedicated
// server with its console on standard input ("server"), or an integrated server with one local
// player whose input lines come from standard input ("client").
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.relauncher.Side;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

import unnamed.atv;
import unnamed.js;

public class StandInServer extends MinecraftServer
{
    private static final int[] DIMENSIONS = { 0, -1, 1 };

    private final File worldDirectory;

    public StandInServer(File gameDirectory)
    {
        super(gameDirectory);
        worldDirectory = new File(gameDirectory, "world");
    }

    /** Worlds for the overworld, the nether and the end, saved under world/, world/DIM-1, world/DIM1. */
    @Override
    protected boolean d()
    {
        e("Starting server in " + worldDirectory.getAbsolutePath());
        new File(worldDirectory, "players").mkdirs();
        b = new js[DIMENSIONS.length];
        for (int k = 0; k < DIMENSIONS.length; k++)
        {
            int id = DIMENSIONS[k];
            File directory = id == 0 ? worldDirectory : new File(worldDirectory, "DIM" + id);
            directory.mkdirs();
            b[k] = new js(DimensionManager.createProviderFor(id), directory);
            DimensionManager.setWorld(id, b[k]);
            worldTickTimes.put(id, new long[100]);
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(b[k]));
        }
        FMLCommonHandler.instance().handleServerStarting();
        e("Done");
        return true;
    }

    public static void start(String[] args, List<File> mods) throws Exception
    {
        boolean client = args[0].equals("client");
        File gameDirectory = new File(option(args, "--gameDir", "."));
        Loader.loadMods(mods, client ? Side.CLIENT : Side.SERVER, gameDirectory);
        final StandInServer server = new StandInServer(gameDirectory);
        Thread serverThread = new Thread(server, "Server thread");
        if (client)
        {
            new atv(server, option(args, "--username", "Player")).run(serverThread);
            return;
        }
        serverThread.start();
        Thread console = new Thread(new Runnable()
        {
            public void run()
            {
                server.readConsole();
            }
        }, "Console");
        console.setDaemon(true);
        console.start();
        serverThread.join();
    }

    /** Console lines run as the sender "Server" on the server thread; "stop", or the end of input, stops it. */
    private void readConsole()
    {
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = reader.readLine()) != null && !line.trim().equals("stop"); )
            {
                final String command = line.trim();
                if (command.length() > 0)
                    addTask(new Runnable()
                    {
                        public void run()
                        {
                            G().a(StandInServer.this, command);
                        }
                    });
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
                initiateShutdown();
            }
        });
    }

    private static String option(String[] args, String name, String defaultValue)
    {
        for (int i = 1; i + 1 < args.length; i++)
            if (args[i].equals(name))
                return args[i + 1];
        return defaultValue;
    }
}
