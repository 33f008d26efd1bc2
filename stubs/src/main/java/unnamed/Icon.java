// Stand-in for the game's item icon: the texture it was registered with.
package unnamed;

public class Icon
{
    public final String name;

    public Icon(String name)
    {
        this.name = name;
    }
}
