// Stand-in for the mod loader's common handler: the effective side of the calling thread and the
// server life-cycle events, fired to the mods through the stand-in Loader.
package cpw.mods.fml.common;

import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppedEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.relauncher.Side;

import unnamed.abw;

public class FMLCommonHandler
{
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    public static FMLCommonHandler instance()
    {
        return INSTANCE;
    }

    /** The server runs its loop on the thread named "Server thread"; every other thread is the client. */
    public Side getEffectiveSide()
    {
        return "Server thread".equals(Thread.currentThread().getName()) ? Side.SERVER : Side.CLIENT;
    }

    public void handleServerStarting()
    {
        Loader.fire(new FMLServerStartingEvent());
    }

    public void handleServerStarted()
    {
        Loader.fire(new FMLServerStartedEvent());
    }

    public void handleServerStopping()
    {
        Loader.fire(new FMLServerStoppingEvent());
    }

    public void handleServerStopped()
    {
        Loader.fire(new FMLServerStoppedEvent());
    }

    public boolean shouldServerBeKilledQuietly()
    {
        return false;
    }

    // The stand-in has no tick handlers, so the world tick hooks have nobody to call.
    public void onWorldLoadTick(abw[] worlds)
    {
    }

    public void onPreWorldTick(abw world)
    {
    }

    public void onPostWorldTick(abw world)
    {
    }
}
