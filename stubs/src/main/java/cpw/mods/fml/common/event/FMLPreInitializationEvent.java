// Stand-in for the mod loader's pre-initialisation event.
package cpw.mods.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent
{
    /**
     * FML's event also offers the suggested configuration file and the mod's metadata; this one
     * carries only the directory.
     */
    private final File configDirectory;

    public FMLPreInitializationEvent(File configDirectory)
    {
        this.configDirectory = configDirectory;
    }

    public File getModConfigurationDirectory()
    {
        return configDirectory;
    }
}
