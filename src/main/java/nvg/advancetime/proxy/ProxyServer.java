/*
 * Server-side proxy that forwards player sync requests to AdvanceTimePackets and keeps one
 * AdvanceTimeDimension per dimension in the inherited serverDimensionTime map. A world load
 * creates that dimension's entry. A world save writes the entry's settings into the world's chunk
 * save directory, and the dimension 0 save also writes the shared tickSecond and tickServer
 * counters to an "advancetime.server" file there. A dimension's entry must be created by
 * eventWorldLoad before anything else uses it: until then eventWorldSave writes nothing and
 * getProxyDimension returns null.
 */
package nvg.advancetime.proxy;

import java.io.File;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.Configuration;
import net.minecraftforge.common.Property;

import nvg.advancetime.common.network.AdvanceTimePackets;
import nvg.advancetime.common.time.AdvanceTimeDimension;

/**
 * Side: Server
 */
public class ProxyServer extends ProxyBase
{
	/**
	 * Set by the constructor, so it points to the most recently constructed server proxy.
	 */
	public static ProxyServer instance;

	public ProxyServer()
	{
		instance = this;
	}

	@Override
	public void syncPlayerLogin(EntityPlayer player)
	{
		AdvanceTimePackets.instance.sendClientInitTimeSync(player);
	}

	@Override
	public void syncAllPlayers(WorldServer world)
	{
		// Walks the world's player list by index and casts each entry to EntityPlayer before
		// sending it a time sync.
		for (int index=0; index<world.field_73010_i.size(); ++index)
			syncPlayer((EntityPlayer)world.field_73010_i.get(index));
	}

	@Override
	public void syncPlayer(EntityPlayer player)
	{
		AdvanceTimePackets.instance.sendClientTimeSync(player);
	}

	@Override
	public void syncPlayerCalendar(EntityPlayer player)
	{
		AdvanceTimePackets.instance.sendClientCalendarSync(player);
	}

	@Override
	public void eventWorldLoad(World world)
	{
		int dimensionID = world.field_73011_w.field_76574_g;
		// An entry is created only when none exists, so loading a world again keeps the
		// dimension's current time state.
		if (serverDimensionTime.get(dimensionID) == null)
			serverDimensionTime.put(dimensionID, new AdvanceTimeDimension(dimensionID));
	}

	@Override
	public void eventWorldSave(World world)
	{
		// The cast means this handler expects a server world; a client world would throw
		// ClassCastException here.
		WorldServer wsWorld = (WorldServer)world;
		File dirWorld = wsWorld.getChunkSaveLocation();
		int idDimension = world.field_73011_w.field_76574_g;
		AdvanceTimeDimension serverDimension = serverDimensionTime.get(idDimension);
		if (serverDimension != null)
		{
			// Only dimension 0 writes the shared counters, so they are stored once per save rather
			// than once per dimension.
			if (idDimension==0)
			{
				File fileCore = new File(dirWorld,"advancetime.server");
				Configuration configCore = new Configuration(fileCore);
				Property propData;

				propData = configCore.get("AdvanceTime", "TicksPerSecond", tickSecond, "");
				// get only supplies the default when the key is missing, so set is still needed to
				// overwrite an older stored value with the current one.
				propData.set(Long.toString(tickSecond));

				propData = configCore.get("AdvanceTime", "TickServer", tickServer, "");
				propData.set(Long.toString(tickServer));

				configCore.save();
			}

			// Runs for every dimension that has an entry, including dimension 0.
			serverDimension.saveSettings(dirWorld);
		}
	}

	@Override
	public AdvanceTimeDimension getProxyDimension(int idDimension)
	{
		return serverDimensionTime.get(idDimension);
	}
	@Override public boolean isActive(){return true;}
}
