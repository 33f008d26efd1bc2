// Stand-in for the mod loader's log: formatted lines on standard output.
package cpw.mods.fml.common;

public class FMLLog
{
    public static void log(String level, String format, Object... data)
    {
        System.out.println("[" + level + "] " + String.format(format, data));
    }

    public static void warning(String format, Object... data)
    {
        log("WARNING", format, data);
    }

    public static void severe(String format, Object... data)
    {
        log("SEVERE", format, data);
    }
}
