// Stand-in for the mod loader's event of the same name.
package cpw.mods.fml.common.event;

public class FMLServerStartedEvent
{
}
