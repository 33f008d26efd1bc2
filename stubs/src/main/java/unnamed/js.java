// Stand-in for the game's server world: its save folder, the sleep flags and a plain tick (time
// +1, the vanilla sleep skip). Transformed by the mod, so no method joins two reference types.
package unnamed;

import java.io.File;

public class js extends abw
{
    public boolean N;
    private final File saveDirectory;
    private final Vec3Pool vec3Pool = new Vec3Pool();
    private final EntityTracker entityTracker = new EntityTracker();

    public js(aei provider, File saveDirectory)
    {
        super(provider, false);
        this.saveDirectory = saveDirectory;
    }

    public File getChunkSaveLocation()
    {
        return saveDirectory;
    }

    @Override
    public void b()
    {
        super.b();
        if (e())
        {
            if (O().b("doDaylightCycle"))
            {
                long time = N().g() + 24000L;
                N().c(time - time % 24000L);
            }
            N = false;
            for (int i = 0; i < h.size(); i++)
                ((uf) h.get(i)).a(false, false, true);
        }
        N().b(N().f() + 1L);
        if (O().b("doDaylightCycle"))
            N().c(N().g() + 1L);
    }

    /** All players asleep: the flag set when the last one went to bed, and still all in bed. */
    public boolean e()
    {
        if (!N || I)
            return false;
        for (int i = 0; i < h.size(); i++)
            if (!((uf) h.get(i)).bh())
                return false;
        return true;
    }

    public void updateAllPlayersSleepingFlag()
    {
        N = !h.isEmpty();
        for (int i = 0; i < h.size(); i++)
            if (!((uf) h.get(i)).bh())
                N = false;
    }

    /** The entities' tick: each player's item in use. */
    public void h()
    {
        for (int i = 0; i < h.size(); i++)
            ((uf) h.get(i)).tickItemUse();
    }

    public Vec3Pool V()
    {
        return vec3Pool;
    }

    public EntityTracker q()
    {
        return entityTracker;
    }

    public void a(b report)
    {
        report.addDetail("Level: " + t.l());
    }
}
