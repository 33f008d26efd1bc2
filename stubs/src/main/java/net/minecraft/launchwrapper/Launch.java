// Stand-in for the game's launcher. Usage: <server|client> <mod.jar>... [--gameDir DIR] [--username NAME]
// It creates each mod jar's core plugin (manifest entry FMLCorePlugin) through its class loader,
// registers the plugin's transformers and starts the stand-in game through the same loader.
package net.minecraft.launchwrapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

public class Launch
{
    public static void main(String[] args) throws Exception
    {
        File gameDir = new File(".");
        List<File> jars = new ArrayList<File>();
        List<URL> urls = new ArrayList<URL>();
        urls.add(Launch.class.getProtectionDomain().getCodeSource().getLocation());
        for (int i = 1; i < args.length; i++)
        {
            if (args[i].startsWith("--"))
            {
                if (args[i].equals("--gameDir"))
                    gameDir = new File(args[i + 1]);
                i++;
                continue;
            }
            jars.add(new File(args[i]).getAbsoluteFile());
            urls.add(jars.get(jars.size() - 1).toURI().toURL());
        }
        LaunchClassLoader loader = new LaunchClassLoader(urls.toArray(new URL[0]), Launch.class.getClassLoader());
        for (File jar : jars)
        {
            JarFile jarFile = new JarFile(jar);
            String pluginName = jarFile.getManifest() == null ? null : jarFile.getManifest().getMainAttributes().getValue("FMLCorePlugin");
            jarFile.close();
            if (pluginName == null)
                continue;
            Object plugin = loader.loadClass(pluginName).newInstance();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("coremodLocation", jar);
            data.put("mcLocation", gameDir);
            plugin.getClass().getMethod("injectData", Map.class).invoke(plugin, data);
            for (String transformer : (String[]) plugin.getClass().getMethod("getASMTransformerClass").invoke(plugin))
                loader.registerTransformer((IClassTransformer) loader.loadClass(transformer).newInstance());
        }
        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass("net.minecraft.server.StandInServer").getMethod("start", String[].class, List.class).invoke(null, args, jars);
    }
}
