package nvg.advancetime.server;

import cpw.mods.fml.common.network.IConnectionHandler;
import cpw.mods.fml.common.network.Player;

import unnamed.cm;

/**
 * Named by @NetworkMod as the mod's connection handler. Players are synced through the player
 * tracker, so nothing needs doing when a connection opens or closes.
 */
public class AdvanceTimeConnections implements IConnectionHandler
{
	@Override
	public void playerLoggedIn(Player player, cm manager)
	{
	}

	@Override
	public void connectionClosed(cm manager)
	{
	}
}
