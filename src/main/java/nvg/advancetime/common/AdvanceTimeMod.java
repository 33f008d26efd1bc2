/*
 * Mod entry point that declares six network channels and hands lifecycle, world and tick events to
 * a side-specific proxy, which holds the time state. FML injects the proxy field from the client
 * or server class named in its annotation, and the constructor publishes the single instance so
 * packet handlers can reach it statically. The config directory is stored in preInit before Init
 * loads config and items, and commands are added only after the server has started.
 */
package nvg.advancetime.common;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppedEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.network.NetworkMod;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeSubscribe;
import net.minecraftforge.event.world.WorldEvent;

import nvg.advancetime.IAdvanceTime;
import nvg.advancetime.server.AdvanceTimeConnections;

import unnamed.aa;
import unnamed.abw;
import unnamed.js;

@Mod(modid="advancetime", name="Advance Time", version="1.2")
@NetworkMod(clientSideRequired=true, serverSideRequired=false, versionBounds="[1.1, )", 
			channels={"CLIENT_INITSYNC", "CLIENT_TIMESYNC", "SERVER_INITSYNC", "SERVER_TIMESYNC", "CLIENT_CALENDAR", "SERVER_CALENDAR"}, 
			packetHandler=AdvanceTimePackets.class, connectionHandler=AdvanceTimeConnections.class)
public class AdvanceTimeMod 
{
	public final static boolean bDevelopment = false;
	
	// Set by the constructor; AdvanceTimePackets calls setActive through it when a sync packet
	// arrives on the client.
	public static AdvanceTimeMod instance;
	
	@SidedProxy(clientSide="nvg.advancetime.client.AdvanceTimeClient", serverSide="nvg.advancetime.server.AdvanceTimeServer")
	public static AdvanceTimeProxy proxy;
	
	public AdvanceTimeMod()
	{
	    instance = this;
	}
	
	public static IAdvanceTime getInterface()
	{
	    return proxy;
	}
	
	@Mod.EventHandler
	public void preInit(FMLPreInitializationEvent event)
	{
		// Runs in pre-initialization, so the directory is stored before Init calls
		// proxy.initConfig.
		proxy.setConfigDirectory(event.getModConfigurationDirectory());
	}
	
	@Mod.EventHandler
    public void Init(FMLInitializationEvent event) 
	{
		// Registering this object makes the @ForgeSubscribe world load, unload and save handlers
		// below receive events; without it they never fire.
		MinecraftForge.EVENT_BUS.register(this);
		GameRegistry.registerPlayerTracker(proxy.PlayerManager);
		
		proxy.initConfig();
		proxy.initItems();
    }
	
	@Mod.EventHandler
	public void onServerStart(FMLServerStartingEvent event) 
	{
	    proxy.serverStart();
	}
	
	@Mod.EventHandler
	public void onServerStarted(FMLServerStartedEvent event)
	{
	    // Commands are added only once the server has fully started. A command manager of another
	    // runtime type throws ClassCastException.
	    aa cmdHandler = (aa)MinecraftServer.F().G();
	    cmdHandler.a(new AdvanceTimeCommand());
	    cmdHandler.a(new AdvanceTimeCommandB());
	}
	
	@Mod.EventHandler
	public void onServerStop(FMLServerStoppingEvent event)
	{
	    proxy.serverStop();
	}
	
	@Mod.EventHandler
    public void onServerStopped(FMLServerStoppedEvent event) 
	{
	    proxy.serverCleanup();
	}
	
	@ForgeSubscribe
	public void onWorldLoad(WorldEvent.Load event) 
	{
	    proxy.eventWorldLoad(event.world);
	}
	
	@ForgeSubscribe
	public void onWorldUnload(WorldEvent.Unload event) 
	{
	    proxy.eventWorldUnload(event.world);
	}
	
	@ForgeSubscribe
	public void onWorldSave(WorldEvent.Save event) 
	{
	    proxy.eventWorldSave(event.world);
	}

	public void onAllPlayersAsleep(js world)
	{
		proxy.updateSleep(world);
	}
	
	public void onWorldTick(abw world)
	{
		// Each call advances the world by exactly one tick.
		proxy.addWorldTick(world, 1);
	}
	
	public long onServerTick()
	{
	    // Advances server time by one tick and returns the proxy's result to the caller.
	    return proxy.incrementServerTime(1);
	}
	
	public void onServerWorldSync(js worldServer)
	{
	    // Syncs all players only when server time is an exact multiple of 1200, for example at
	    // 2400 but not at 2401.
	    if (proxy.getServerTime(worldServer)%1200 == 0)
	        proxy.syncAllPlayers(worldServer);
	}
	
	public boolean isActive()
	{
	    return proxy.isActive();
	}
	
	public boolean setActive(boolean bSet)
	{
	    return proxy.setActive(bSet);
	}
}
