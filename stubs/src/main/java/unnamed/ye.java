// Stand-in for the game's item stack.
package unnamed;

public class ye
{
    public final yc item;

    public ye(yc item)
    {
        this.item = item;
    }
}
