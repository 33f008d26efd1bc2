// Stand-in for the game's Vec3Pool: the stand-in has nothing for it to do each tick.
package unnamed;

public class Vec3Pool
{
    public void a()
    {
    }
}
