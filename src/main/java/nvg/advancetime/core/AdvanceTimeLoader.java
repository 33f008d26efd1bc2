package nvg.advancetime.core;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.io.File;
import java.util.Map;

/**
 * The core plugin named in the jar manifest (FMLCorePlugin). It keeps the location of the mod jar,
 * from which CoreUtils reads the Override_* classes, fills the name table and lists the
 * transformers.
 */
public class AdvanceTimeLoader implements IFMLLoadingPlugin
{
	public static File location;

	@Override
	public String[] getASMTransformerClass()
	{
		return new String[] {
			"nvg.advancetime.core.Transform_MinecraftServer",
			"nvg.advancetime.core.Transform_WorldServer",
			"nvg.advancetime.core.Transform_WorldClient",
			"nvg.advancetime.core.Transform_WorldProvider",
			"nvg.advancetime.core.Transform_NEIClient",
			"nvg.advancetime.core.Transform_TMIClient"
		};
	}

	@Override
	public void injectData(Map<String, Object> data)
	{
		location = (File) data.get("coremodLocation");
		Obfuscator.newObfuscator(Obfuscator.MCVersion.MC164);
	}
}
