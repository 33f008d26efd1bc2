// Stand-in for the game's world info: the time of day, the total time and forge's extra properties.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class WorldInfo
{
    private long dayTime;
    private long totalTime;
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public long g()
    {
        return dayTime;
    }

    public void c(long time)
    {
        dayTime = time;
    }

    public long f()
    {
        return totalTime;
    }

    public void b(long time)
    {
        totalTime = time;
    }

    public String k()
    {
        return "world";
    }

    public Object getAdditionalProperty(String name)
    {
        return additionalProperties.get(name);
    }
}
