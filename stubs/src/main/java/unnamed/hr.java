// Stand-in for the game's per-tick server updatable.
package unnamed;

public interface hr
{
    void a();
}
