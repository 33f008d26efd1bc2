// Stand-in for the game's command base class.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandBase
{
    public abstract String c();

    public abstract String c(ICommandSender sender);

    public abstract void b(ICommandSender sender, String[] args);

    public int a()
    {
        return 4;
    }

    public List a(ICommandSender sender, String[] args)
    {
        return null;
    }

    /** The options that begin with the last word typed. */
    public static List a(String[] args, String... options)
    {
        String last = args[args.length - 1];
        List<String> matching = new ArrayList<String>();
        for (String option : options)
            if (option.regionMatches(true, 0, last, 0, last.length()))
                matching.add(option);
        return matching;
    }
}
