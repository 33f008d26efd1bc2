// Stand-in for the forge dimension manager: the server's loaded worlds by dimension id.
package net.minecraftforge.common;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.aei;
import unnamed.js;

public class DimensionManager
{
    private static final Map<Integer, js> worlds = new LinkedHashMap<Integer, js>();

    public static synchronized void setWorld(int id, js world)
    {
        if (world == null)
            worlds.remove(id);
        else
            worlds.put(id, world);
    }

    public static synchronized Integer[] getIDs()
    {
        return worlds.keySet().toArray(new Integer[0]);
    }

    public static Integer[] getIDs(boolean check)
    {
        return getIDs();
    }

    public static synchronized js getWorld(int id)
    {
        return worlds.get(id);
    }

    public static aei getProvider(int id)
    {
        js world = getWorld(id);
        return world == null ? null : world.t;
    }

    public static aei createProviderFor(int id)
    {
        aei provider = new aei();
        provider.i = id;
        return provider;
    }

    // The stand-in never queues a world for unloading: worlds are dropped when the server stops.
    public static void unloadWorlds(Hashtable<Integer, long[]> worldTickTimes)
    {
    }
}
