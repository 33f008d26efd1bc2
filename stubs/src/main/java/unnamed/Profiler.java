// Stand-in for the game's profiler: the stand-in measures no sections.
package unnamed;

public class Profiler
{
    public void a(String section)
    {
    }

    public void b()
    {
    }

    public void c(String section)
    {
    }
}
