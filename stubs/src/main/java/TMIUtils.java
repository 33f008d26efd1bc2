// Stand-in for another client mod's time button (TMI): sets the hour as a 24000-tick day would.
import unnamed.atv;

public class TMIUtils
{
    public static void setHourForward(int hour)
    {
        atv.w().h.b("/time set " + hour * 1000);
    }
}
