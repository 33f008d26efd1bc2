// Stand-in for the mod loader's player tracker interface.
package cpw.mods.fml.common;

import unnamed.uf;

public interface IPlayerTracker
{
    void onPlayerLogin(uf player);

    void onPlayerLogout(uf player);

    void onPlayerChangedDimension(uf player);

    void onPlayerRespawn(uf player);
}
