// Stand-in for the game's player: name, world, dimension, bed and the item in use.
package unnamed;

public abstract class uf
{
    public final String bu;
    public abw q;
    public int ar;
    private boolean sleeping;
    private ye itemInUse;
    private int itemInUseCount;

    public uf(String username)
    {
        bu = username;
    }

    public String an()
    {
        return bu;
    }

    public abstract void a(cv chat);

    public boolean bh()
    {
        return sleeping;
    }

    protected void setSleeping(boolean sleeping)
    {
        this.sleeping = sleeping;
    }

    /** Leaves the bed; with updateWorld the world's all-asleep flag is worked out again. */
    public void a(boolean immediately, boolean updateWorld, boolean setSpawn)
    {
        sleeping = false;
        if (updateWorld && q instanceof js)
            ((js) q).updateAllPlayersSleepingFlag();
    }

    public void a(ye stack, int duration)
    {
        itemInUse = stack;
        itemInUseCount = duration;
    }

    /** One tick of using an item: the count runs down, and the item hears each tick down to 0. */
    public void tickItemUse()
    {
        if (itemInUse == null)
            return;
        ye stack = itemInUse;
        itemInUseCount--;
        if (itemInUseCount <= 0)
            itemInUse = null;
        stack.item.onUsingItemTick(stack, this, Math.max(0, itemInUseCount));
    }
}
