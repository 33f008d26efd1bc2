// Stand-in for the game's world: its provider, players, world info and the daytime test.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class abw
{
    public final aei t;
    public final boolean I;
    public final List h = new ArrayList();
    private final WorldInfo worldInfo = new WorldInfo();
    private final GameRules gameRules = new GameRules();

    public abw(aei provider, boolean remote)
    {
        t = provider;
        I = remote;
        provider.b = this;
    }

    /** The per-tick work of any world; the stand-in has no weather or blocks to update. */
    public void b()
    {
    }

    public void b(long dayTime)
    {
        worldInfo.c(dayTime);
    }

    public long J()
    {
        return worldInfo.g();
    }

    public long I()
    {
        return worldInfo.f();
    }

    public WorldInfo N()
    {
        return worldInfo;
    }

    public GameRules O()
    {
        return gameRules;
    }

    /** Daytime while the sky light taken off by the sun's angle stays under 4 of 11. */
    public boolean v()
    {
        float angle = t.a(J(), 1.0F);
        float dark = 1.0F - ((float) Math.cos(angle * Math.PI * 2.0D) * 2.0F + 0.5F);
        dark = Math.max(0.0F, Math.min(1.0F, dark));
        return (int) (dark * 11.0F) < 4;
    }
}
