// Stand-in for the mod loader's packet handler interface.
package cpw.mods.fml.common.network;

import unnamed.cm;
import unnamed.ea;

public interface IPacketHandler
{
    void onPacketData(cm manager, ea packet, Player player);
}
