// Stand-in for the game's rules, with their default values.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class GameRules
{
    private final Map<String, String> rules = new HashMap<String, String>();

    public GameRules()
    {
        rules.put("doDaylightCycle", "true");
    }

    public boolean b(String rule)
    {
        return Boolean.parseBoolean(rules.get(rule));
    }
}
