// Stand-in for another client mod's time button (NEI): sets the hour as a 24000-tick day would.
package codechicken.nei;

import unnamed.atv;

public class NEIClientUtils
{
    public static void setHourForward(int hour)
    {
        atv.w().h.b("/time set " + hour * 1000);
    }
}
