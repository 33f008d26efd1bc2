// Stand-in for the game's server player list: log in and out, dimension change, respawn and chat,
// each told to the mod loader's player trackers and the player's client.
package unnamed;

import cpw.mods.fml.common.IPlayerTracker;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.network.IConnectionHandler;
import cpw.mods.fml.common.registry.GameRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.DimensionManager;

public class PlayerList
{
    private final MinecraftServer server;
    private final List<jv> players = new ArrayList<jv>();

    public PlayerList(MinecraftServer server)
    {
        this.server = server;
    }

    // Nothing to send the players each tick: their clients are in-process.
    public void b()
    {
    }

    public jv f(String username)
    {
        for (jv player : players)
            if (player.bu.equalsIgnoreCase(username))
                return player;
        return null;
    }

    /** A local player joins the overworld; it may use level-2 commands, as with cheats on. */
    public jv login(String username, atv client)
    {
        jv player = new jv(username, client);
        player.permissionLevel = 2;
        players.add(player);
        moveTo(player, 0);
        for (IConnectionHandler handler : Loader.connectionHandlers())
            handler.playerLoggedIn(player, client);
        for (IPlayerTracker tracker : GameRegistry.playerTrackers())
            tracker.onPlayerLogin(player);
        server.e(username + " joined the game");
        return player;
    }

    public void logout(jv player)
    {
        for (IPlayerTracker tracker : GameRegistry.playerTrackers())
            tracker.onPlayerLogout(player);
        leaveWorld(player);
        players.remove(player);
        for (IConnectionHandler handler : Loader.connectionHandlers())
            handler.connectionClosed(player.client);
        server.e(player.bu + " left the game");
    }

    public void travel(jv player, int dimension)
    {
        if (DimensionManager.getWorld(dimension) == null)
        {
            player.status("There is no dimension " + dimension);
            return;
        }
        moveTo(player, dimension);
        for (IPlayerTracker tracker : GameRegistry.playerTrackers())
            tracker.onPlayerChangedDimension(player);
    }

    /** Players respawn in the overworld. */
    public void respawn(jv player)
    {
        moveTo(player, 0);
        for (IPlayerTracker tracker : GameRegistry.playerTrackers())
            tracker.onPlayerRespawn(player);
    }

    /** A chat line: a command when it starts with '/', else said to everyone. */
    public void chat(jv player, String message)
    {
        if (message.startsWith("/"))
            server.G().a(player, message);
        else
            for (jv other : players)
                other.a(new cv().a("<" + player.bu + "> " + message));
    }

    private void moveTo(final jv player, final int dimension)
    {
        leaveWorld(player);
        js world = DimensionManager.getWorld(dimension);
        player.q = world;
        player.ar = dimension;
        world.h.add(player);
        player.client.addTask(new Runnable()
        {
            public void run()
            {
                player.client.joinWorld(dimension);
            }
        });
    }

    private void leaveWorld(jv player)
    {
        if (player.q == null)
            return;
        player.a(true, false, false);
        player.q.h.remove(player);
        ((js) player.q).updateAllPlayersSleepingFlag();
    }
}
