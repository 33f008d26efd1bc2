/*
 * Turns the time system on while a server runs, and keeps the per-side dimension records in step
 * with world loads, saves and unloads. serverStart and serverStop wrap the base versions and
 * toggle the flag that isActive reports to updateSleep; unloading the last client dimension clears
 * that flag too. The sync methods send time and calendar packets only when the world's
 * field_72995_K flag is clear.
 */
package nvg.advancetime.proxy;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.util.Iterator;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.Configuration;
import net.minecraftforge.common.Property;

import nvg.advancetime.common.network.AdvanceTimePackets;
import nvg.advancetime.common.time.AdvanceTimeDimension;

public class ProxyClient extends ProxyBase {

private boolean bActive;

/**
 * Holds the most recently constructed proxy.
 */
public static ProxyClient instance;

public ProxyClient()
{
super();
instance = this;
bActive = false;
}

public void serverStart()
{
super.serverStart();

// Set only after the base has created every dimension record, so updateSleep's active path starts
// with records in place.
bActive = true;
}

public void serverStop()
{
super.serverStop();

bActive = false;
}

public void syncAllPlayers(WorldServer wsWorld)
{
if(!wsWorld.field_72995_K)
{
Iterator iterator = wsWorld.field_73010_i.iterator();
EntityPlayer entityplayer = null;

while(iterator.hasNext())
{
entityplayer = (EntityPlayer)iterator.next();
syncPlayer(entityplayer);
}
}
}

public void syncPlayerLogin(EntityPlayer player)
{
if(!player.field_70170_p.field_72995_K)
{
AdvanceTimePackets.instance.sendClientInitTimeSync(player);
}
}

public void syncPlayer(EntityPlayer player)
{
if(!player.field_70170_p.field_72995_K)
{
AdvanceTimePackets.instance.sendClientTimeSync(player);
}
}

public void syncPlayerCalendar(EntityPlayer player)
{
if(!player.field_70170_p.field_72995_K)
{
AdvanceTimePackets.instance.sendClientCalendarSync(player);
}
}

public void eventWorldLoad(World world)
{
Side side = FMLCommonHandler.instance().getEffectiveSide();
// On the client, each load replaces the entry and resets its state. On the server, an entry is
// created only if missing, which keeps the settings serverStart loaded.
if(side.equals(Side.CLIENT))
{
int idDimension = world.field_73011_w.field_76574_g;
clientDimensionTime.put(idDimension, new AdvanceTimeDimension(idDimension));
}else{

int dimensionID = world.field_73011_w.field_76574_g;

if(serverDimensionTime.get(dimensionID) == null)
{
serverDimensionTime.put(dimensionID, new AdvanceTimeDimension(dimensionID));
}
}
}

public void eventWorldSave(World world)
{
Side side = FMLCommonHandler.instance().getEffectiveSide();

if(side.equals(Side.SERVER))
{
WorldServer wsWorld = (WorldServer)world;
File dirWorld = wsWorld.getChunkSaveLocation();

int idDimension = world.field_73011_w.field_76574_g;
AdvanceTimeDimension serverDimension = serverDimensionTime.get(idDimension);

if(serverDimension != null)
{
// Writes the same global file as serverStop, so the tick rate and counter are also persisted on
// every dimension-0 save.
if(idDimension == 0)
{
File fileCore = new File(dirWorld, "advancetime.server");
Configuration configCore = new Configuration(fileCore);
Property propData = configCore.get("AdvanceTime", "TicksPerSecond", tickSecond, "");
propData.set(Long.toString(tickSecond));
propData = configCore.get("AdvanceTime", "TickServer", tickServer, "");
propData.set(Long.toString(tickServer));
configCore.save();
}

serverDimension.saveSettings(dirWorld);
}
}
}

public void eventWorldUnload(World world)
{
int dimensionID = world.field_73011_w.field_76574_g;
Side side = FMLCommonHandler.instance().getEffectiveSide();

if(side.equals(Side.CLIENT))
{
if(clientDimensionTime.get(dimensionID) != null)
{
clientDimensionTime.remove(dimensionID);
}

// Once no client dimensions remain, the proxy is deactivated.
if(clientDimensionTime.isEmpty())
{
this.setActive(false);
}
}
}

public AdvanceTimeDimension getProxyDimension(int idDimension)
{
Side side = FMLCommonHandler.instance().getEffectiveSide();
AdvanceTimeDimension dimension = null;

if(side.equals(Side.CLIENT))
{
dimension = clientDimensionTime.get(idDimension);
}else{
dimension = serverDimensionTime.get(idDimension);
}
return dimension;
}

public boolean isActive()
{
return bActive;
}

public boolean setActive(boolean bSet)
{
this.bActive = bSet;
return bSet;
}

}
