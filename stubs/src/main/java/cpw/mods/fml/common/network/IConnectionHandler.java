// Stand-in for the mod loader's connection handler interface: the events the stand-in host raises.
package cpw.mods.fml.common.network;

import unnamed.cm;

public interface IConnectionHandler
{
    void playerLoggedIn(Player player, cm manager);

    void connectionClosed(cm manager);
}
