// Stand-in for the game's world provider: dimension id and name and the plain 24000-tick sky.
// Transformed by the mod, so no method joins two reference types.
package unnamed;

public class aei
{
    public abw b;
    public int i;

    public float a(long worldTime, float partialTicks)
    {
        float angle = (float) (worldTime % 24000L) / 24000.0F + partialTicks / 24000.0F - 0.25F;
        if (angle < 0.0F)
            angle += 1.0F;
        if (angle > 1.0F)
            angle -= 1.0F;
        float smoothed = 1.0F - (float) ((Math.cos((double) angle * Math.PI) + 1.0D) / 2.0D);
        return angle + (smoothed - angle) / 3.0F;
    }

    public int a(long worldTime)
    {
        return (int) (worldTime / 24000L % 8L + 8L) % 8;
    }

    public String l()
    {
        if (i == 0)
            return "Overworld";
        if (i == -1)
            return "Nether";
        if (i == 1)
            return "The End";
        return "DIM" + i;
    }

    // The stand-in has no weather.
    public void resetRainAndThunder()
    {
    }
}
