// Stand-in for the mod loader's core plugin interface: the members the launcher calls.
package cpw.mods.fml.relauncher;

import java.util.Map;

public interface IFMLLoadingPlugin
{
    String[] getASMTransformerClass();

    void injectData(Map<String, Object> data);
}
