// Stand-in for the launcher's class loader: it loads the stand-in game and the mods itself, passing
// every class through the registered transformers. java.*, ASM and this package come from the parent.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class LaunchClassLoader extends ClassLoader
{
    private static final String[] PARENT_FIRST = { "java.", "javax.", "jdk.", "sun.", "org.objectweb.asm.", "net.minecraft.launchwrapper." };

    private final URLClassLoader sources;
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();

    public LaunchClassLoader(URL[] urls, ClassLoader parent)
    {
        super(parent);
        sources = new URLClassLoader(urls, null);
    }

    /**
     * This takes a transformer object, while launchwrapper's method takes the transformer's class
     * name and creates it itself.
     */
    public void registerTransformer(IClassTransformer transformer)
    {
        transformers.add(transformer);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        for (String prefix : PARENT_FIRST)
            if (name.startsWith(prefix))
                return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name))
        {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null)
            {
                byte[] bytes = readClass(name);
                if (bytes == null)
                    return super.loadClass(name, resolve);
                // Both name arguments carry the same name because no renaming transformer runs,
                // while launchwrapper passes the renamed class name as the second.
                for (IClassTransformer transformer : transformers)
                    bytes = transformer.transform(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve)
                resolveClass(loaded);
            return loaded;
        }
    }

    private byte[] readClass(String name) throws ClassNotFoundException
    {
        InputStream in = sources.getResourceAsStream(name.replace('.', '/') + ".class");
        if (in == null)
            return null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new ClassNotFoundException(name, e);
        }
    }

    @Override
    public URL getResource(String name)
    {
        URL url = sources.getResource(name);
        return url != null ? url : super.getResource(name);
    }
}
