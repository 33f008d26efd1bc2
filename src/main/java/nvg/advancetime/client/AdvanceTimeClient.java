package nvg.advancetime.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.util.Iterator;

import net.minecraftforge.common.Configuration;
import net.minecraftforge.common.Property;

import nvg.advancetime.common.AdvanceTimeDimension;
import nvg.advancetime.common.AdvanceTimePackets;
import nvg.advancetime.common.AdvanceTimeProxy;

import unnamed.abw;
import unnamed.js;
import unnamed.uf;

public class AdvanceTimeClient extends AdvanceTimeProxy
{

    /**
     * Set by the constructor, so it holds the most recently built instance.
     */
    public static AdvanceTimeClient instance;
    /**
     * Raised by serverStart, cleared by serverStop or when the last client dimension unloads.
     */
    private boolean bActive;

    public AdvanceTimeClient()
    {
        super();
        AdvanceTimeClient.instance = this;
        bActive = false;
    }

    @Override
    public void serverStart()
    {
        super.serverStart();
        bActive = true;
    }

    @Override
    public void serverStop()
    {
        super.serverStop();
        bActive = false;
    }

    @Override
    public void syncAllPlayers(js wsWorld)
    {
        if (!wsWorld.I)
        {
            // Syncs each element of h, which must all be uf or the cast fails.
            Iterator iterator = wsWorld.h.iterator();

            while (iterator.hasNext())
            {
                this.syncPlayer((uf) iterator.next());
            }
        }
    }

    @Override
    public void syncPlayerLogin(uf player)
    {
        if (!player.q.I)
            AdvanceTimePackets.instance.sendClientInitTimeSync(player);
    }

    @Override
    public void syncPlayer(uf player)
    {
        if (!player.q.I)
            AdvanceTimePackets.instance.sendClientTimeSync(player);
    }

    @Override
    public void syncPlayerCalendar(uf player)
    {
        if (!player.q.I)
            AdvanceTimePackets.instance.sendClientCalendarSync(player);
    }

    @Override
    public void eventWorldLoad(abw world)
    {
        Side side = FMLCommonHandler.instance().getEffectiveSide();
        if (side.equals(Side.CLIENT))
        {
            int idDimension = world.t.i;
            // The client side always replaces the entry with a fresh dimension; the server side
            // creates one only if absent, keeping existing state.
            clientDimensionTime.put(Integer.valueOf(idDimension), new AdvanceTimeDimension(idDimension));
        }
        else
        {
            int dimensionID = world.t.i;
            if (serverDimensionTime.get(Integer.valueOf(dimensionID)) == null)
                serverDimensionTime.put(Integer.valueOf(dimensionID), new AdvanceTimeDimension(dimensionID));
        }
    }

    @Override
    public void eventWorldSave(abw world)
    {
        Side side = FMLCommonHandler.instance().getEffectiveSide();
        if (side.equals(Side.SERVER))
        {
            // Only the server side saves, and the cast assumes a js world there.
            js wsWorld = (js) world;
            File dirWorld = wsWorld.getChunkSaveLocation();

            int idDimension = world.t.i;
            AdvanceTimeDimension serverDimension = serverDimensionTime.get(Integer.valueOf(idDimension));

            if (serverDimension != null)
            {
                // Only dimension 0 writes the shared advancetime.server file, holding the
                // inherited tickSecond and tickServer values.
                if (idDimension == 0)
                {
                    File fileCore = new File(dirWorld, "advancetime.server");
                    Configuration configCore = new Configuration(fileCore);
                    Property propData = configCore.get("AdvanceTime", "TicksPerSecond", tickSecond, "");
                    // get uses the value only as a default for a missing key, so set is needed to
                    // overwrite a stored value with the current one.
                    propData.set(Long.toString(tickSecond));
                    propData = configCore.get("AdvanceTime", "TickServer", tickServer, "");
                    propData.set(Long.toString(tickServer));
                    configCore.save();
                }
                // Each dimension with an entry writes its own settings into the world's chunk save
                // folder.
                serverDimension.saveSettings(dirWorld);
            }
        }
    }

    @Override
    public void eventWorldUnload(abw world)
    {
        int dimensionID = world.t.i;
        Side side = FMLCommonHandler.instance().getEffectiveSide();
        if (side.equals(Side.CLIENT))
        {
            if (clientDimensionTime.get(Integer.valueOf(dimensionID)) != null)
                clientDimensionTime.remove(Integer.valueOf(dimensionID));
            // Once the client map is empty the client goes inactive; server-side unload keeps its
            // entries.
            if (clientDimensionTime.isEmpty())
                setActive(false);
        }
    }

    @Override
    protected AdvanceTimeDimension getProxyDimension(int idDimension)
    {
        Side side = FMLCommonHandler.instance().getEffectiveSide();
        AdvanceTimeDimension dimension = null;
        if (side.equals(Side.CLIENT))
            dimension = clientDimensionTime.get(Integer.valueOf(idDimension));
        else
            dimension = serverDimensionTime.get(idDimension);
        // Null when the dimension has no entry on the current side.
        return dimension;
    }

    @Override
    public boolean isActive()
    {
        return bActive;
    }

    @Override
    public boolean setActive(boolean bSet)
    {
        bActive = bSet;
        // Returns the argument, not the previous state.
        return bSet;
    }
}
