// Stand-in for the mod loader's network player marker.
package cpw.mods.fml.common.network;

public interface Player
{
}
