// Stand-in for the game's block coordinates.
package unnamed;

public class ChunkCoordinates
{
    public final int x, y, z;

    public ChunkCoordinates(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
