// Stand-in for the game's EntityTracker: the stand-in has nothing for it to do each tick.
package unnamed;

public class EntityTracker
{
    public void a()
    {
    }
}
