// Stand-in for the mod loader's packet dispatcher: a packet goes to that player's client.
package cpw.mods.fml.common.network;

import unnamed.ea;
import unnamed.jv;

public class PacketDispatcher
{
    public static void sendPacketToPlayer(ea packet, Player player)
    {
        ((jv) player).sendPacket(packet);
    }
}
