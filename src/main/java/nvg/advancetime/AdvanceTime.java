/*
 * Lazily picks the shared IAdvanceTime: it reflectively calls the mod class's static getInterface
 * and caches the result, or an AdvanceTimeShell if that lookup fails.
 */
package nvg.advancetime;

import java.lang.reflect.Method;

public class AdvanceTime
{

    private static IAdvanceTime iAdvanceTime = null;
    
    public static IAdvanceTime getInterface()
    {

        if (iAdvanceTime == null)
        {
            try
            {
                Class advancetime = Class.forName("nvg.advancetime.common.AdvanceTimeMod");
                Method m = advancetime.getMethod("getInterface");
                iAdvanceTime = (IAdvanceTime) m.invoke(null);
                // A null result is turned into an exception so it also falls back to the shell.
                if (iAdvanceTime == null)
                    throw new Exception();
            }
            catch (Exception e)
            {
                iAdvanceTime = new AdvanceTimeShell();
            }
        }
        return iAdvanceTime;
    }
}
