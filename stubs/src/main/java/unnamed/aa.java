// Stand-in for the game's command handler: registers commands, runs a line as a sender with the
// command's permission level, and completes a partial line.
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class aa
{
    private final Map<String, CommandBase> commands = new TreeMap<String, CommandBase>();

    public CommandBase a(CommandBase command)
    {
        // Only the command's name is registered; the game's handler also registers each alias the
        // command gives.
        commands.put(command.c(), command);
        return command;
    }

    public int a(ICommandSender sender, String line)
    {
        String[] words = strip(line).split(" +");
        CommandBase command = commands.get(words[0].toLowerCase());
        if (command == null)
        {
            sender.a(new cv().a("\u00a7cUnknown command."));
            return 0;
        }
        if (!sender.a(command.a(), command.c()))
        {
            sender.a(new cv().a("\u00a7cYou do not have permission to use this command."));
            return 0;
        }
        try
        {
            command.b(sender, Arrays.copyOfRange(words, 1, words.length));
            return 1;
        }
        catch (bd e)
        {
            sender.a(new cv().a("\u00a7cUsage: " + command.c(sender)));
            return 0;
        }
    }

    /** Command names for a first word, else what the command offers for its arguments. */
    public List<String> getPossibleCommands(ICommandSender sender, String line)
    {
        String[] words = strip(line).split(" ", -1);
        List<String> options = new ArrayList<String>();
        if (words.length == 1)
        {
            for (CommandBase command : commands.values())
                if (command.c().startsWith(words[0]) && sender.a(command.a(), command.c()))
                    options.add(command.c());
            return options;
        }
        CommandBase command = commands.get(words[0].toLowerCase());
        if (command != null && sender.a(command.a(), command.c()))
        {
            List offered = command.a(sender, Arrays.copyOfRange(words, 1, words.length));
            if (offered != null)
                options.addAll(offered);
        }
        return options;
    }

    private static String strip(String line)
    {
        line = line.trim();
        return line.startsWith("/") ? line.substring(1) : line;
    }
}
