/*
 * Server-side proxy that sends time and calendar syncs through AdvanceTimePackets.instance. It
 * keeps one AdvanceTimeDimension per dimension id in serverDimensionTime and saves them with the
 * world. The constructor publishes the object through the static instance field.
 */
package nvg.advancetime.server;

import java.io.File;

import net.minecraftforge.common.Configuration;
import net.minecraftforge.common.Property;

import nvg.advancetime.common.AdvanceTimeDimension;
import nvg.advancetime.common.AdvanceTimePackets;
import nvg.advancetime.common.AdvanceTimeProxy;

import unnamed.abw;
import unnamed.js;
import unnamed.uf;

public class AdvanceTimeServer extends AdvanceTimeProxy
{
	
	public static AdvanceTimeServer instance;
	
	public AdvanceTimeServer()
	{
		instance = this;
	}
	
	@Override
	public void syncPlayerLogin(uf player)
	{
		AdvanceTimePackets.instance.sendClientInitTimeSync(player);
	}
	
	@Override
	public void syncAllPlayers(js world)
	{
		for (int index=0;index < world.h.size();index++)
		{
			syncPlayer((uf)world.h.get(index));
		}
	}
	
	@Override
	public void syncPlayer(uf player)
	{		
		AdvanceTimePackets.instance.sendClientTimeSync(player);
	}
	
	@Override
	public void syncPlayerCalendar(uf player)
	{
		AdvanceTimePackets.instance.sendClientCalendarSync(player);
	}
	
	@Override
	public void eventWorldLoad(abw world)
	{
		int dimensionID;
		dimensionID = world.t.i;
		
		// An existing entry is kept, so reloading a dimension does not reset its state. Only
		// dimensions registered here are saved by eventWorldSave.
		if (serverDimensionTime.get(dimensionID) == null)
		{
			serverDimensionTime.put(dimensionID, new AdvanceTimeDimension(dimensionID));
		}
	}
	
	@Override
	public void eventWorldSave(abw world)
	{
		js wsWorld;
		File dirWorld;
		int idDimension;
		AdvanceTimeDimension serverDimension;
		
		wsWorld = (js)world;
		dirWorld = wsWorld.getChunkSaveLocation();
		idDimension = world.t.i;
		
		serverDimension = serverDimensionTime.get(idDimension);
		if (serverDimension != null)
		{
			// Handle dimension 0
			if (idDimension == 0)
			{
				// Save the server data here
				File fileCore = new File(dirWorld, "advancetime.server");
				Configuration configCore = new Configuration(fileCore);
				
				Property propData;
				// get supplies the current value as the default, and set then overwrites whatever
				// the file held. The saved file therefore always has the live tickSecond and
				// tickServer.
				propData = configCore.get("AdvanceTime", "TicksPerSecond", tickSecond, "");
				propData.set(Long.toString(tickSecond));
				propData = configCore.get("AdvanceTime", "TickServer", tickServer, "");
				propData.set(Long.toString(tickServer));
				
				configCore.save();
			}
			
			// Save any dimension data here
			serverDimension.saveSettings(dirWorld);
		}
	}
	
	@Override
	protected AdvanceTimeDimension getProxyDimension(int idDimension)
	{
		// Returns null for a dimension id that eventWorldLoad never registered.
		return serverDimensionTime.get(idDimension);
	}
	
	@Override
	public boolean isActive()
	{
		return true;
	}
}
