// Stand-in for the game's wrong-usage exception of commands.
package unnamed;

public class bd extends RuntimeException
{
    public bd(String message, Object... args)
    {
        super(message);
    }
}
