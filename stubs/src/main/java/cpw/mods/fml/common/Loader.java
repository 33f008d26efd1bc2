// Stand-in for the mod loader: finds the @Mod class in each mod jar, constructs it, fills its
// @SidedProxy fields for the running side, creates its @NetworkMod handlers, binds the packet
// handler to the channels and fires the @Mod.EventHandler events.
package cpw.mods.fml.common;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.network.IConnectionHandler;
import cpw.mods.fml.common.network.IPacketHandler;
import cpw.mods.fml.common.network.NetworkMod;
import cpw.mods.fml.common.network.Player;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import unnamed.cm;
import unnamed.ea;

/**
 * Each channel keeps one handler, so a later mod that binds the same channel replaces the earlier
 * one, whereas FML's network registry hands a packet to every handler registered for its channel.
 */
public class Loader
{
    private static final List<Object> mods = new ArrayList<Object>();
    private static final Map<String, IPacketHandler> channels = new HashMap<String, IPacketHandler>();
    private static final List<IConnectionHandler> connectionHandlers = new ArrayList<IConnectionHandler>();

    public static void loadMods(List<File> jars, Side side, File gameDir) throws Exception
    {
        ClassLoader loader = Loader.class.getClassLoader();
        for (File jar : jars)
        {
            for (String name : modClasses(jar))
            {
                Class<?> modClass = loader.loadClass(name);
                mods.add(modClass.newInstance());
                for (Field field : modClass.getDeclaredFields())
                {
                    SidedProxy proxy = field.getAnnotation(SidedProxy.class);
                    if (proxy != null)
                        field.set(mods.get(mods.size() - 1), loader.loadClass(side == Side.CLIENT ? proxy.clientSide() : proxy.serverSide()).newInstance());
                }
                NetworkMod network = modClass.getAnnotation(NetworkMod.class);
                if (network != null)
                {
                    IPacketHandler handler = network.packetHandler().newInstance();
                    for (String channel : network.channels())
                        channels.put(channel, handler);
                    connectionHandlers.add(network.connectionHandler().newInstance());
                }
            }
        }
        // Only pre-initialisation and initialisation are fired; FML also fires a
        // post-initialisation event after these, which no mod receives here.
        fire(new FMLPreInitializationEvent(new File(gameDir, "config")));
        fire(new FMLInitializationEvent());
    }

    private static List<String> modClasses(File jar) throws Exception
    {
        final List<String> found = new ArrayList<String>();
        JarFile jarFile = new JarFile(jar);
        for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements(); )
        {
            final JarEntry entry = entries.nextElement();
            if (!entry.getName().endsWith(".class"))
                continue;
            InputStream in = jarFile.getInputStream(entry);
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9)
            {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible)
                {
                    if (desc.equals("Lcpw/mods/fml/common/Mod;"))
                        found.add(entry.getName().replace('/', '.').substring(0, entry.getName().length() - 6));
                    return null;
                }
            }, ClassReader.SKIP_CODE);
            in.close();
        }
        jarFile.close();
        return found;
    }

    /** Calls every @Mod.EventHandler method whose one parameter takes the event. */
    public static void fire(Object event)
    {
        for (Object mod : mods)
            for (Method method : mod.getClass().getDeclaredMethods())
                if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event))
                    invoke(method, mod, event);
    }

    public static void invoke(Method method, Object target, Object argument)
    {
        try
        {
            method.setAccessible(true);
            method.invoke(target, argument);
        }
        catch (InvocationTargetException e)
        {
            throw new RuntimeException(e.getCause());
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Hands a packet to the handler bound to its channel. */
    public static void receivePacket(cm manager, ea packet, Player player)
    {
        IPacketHandler handler = channels.get(packet.a);
        if (handler != null)
            handler.onPacketData(manager, packet, player);
    }

    public static List<IConnectionHandler> connectionHandlers()
    {
        return connectionHandlers;
    }
}
