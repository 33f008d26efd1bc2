// Stand-in for the game's client world, with a plain tick (time +1). Transformed by the mod, so no
// method joins two reference types.
package unnamed;

public class bdd extends abw
{
    public bdd(aei provider)
    {
        super(provider, true);
    }

    @Override
    public void b()
    {
        super.b();
        N().b(N().f() + 1L);
        if (O().b("doDaylightCycle"))
            N().c(N().g() + 1L);
    }
}
