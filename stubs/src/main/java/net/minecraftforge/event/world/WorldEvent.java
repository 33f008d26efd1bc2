// Stand-in for the forge world events: posted when a world is created, saved and dropped.
package net.minecraftforge.event.world;

import net.minecraftforge.event.Event;

import unnamed.abw;

public class WorldEvent extends Event
{
    public final abw world;

    public WorldEvent(abw world)
    {
        this.world = world;
    }

    public static class Load extends WorldEvent
    {
        public Load(abw world)
        {
            super(world);
        }
    }

    public static class Unload extends WorldEvent
    {
        public Unload(abw world)
        {
            super(world);
        }
    }

    public static class Save extends WorldEvent
    {
        public Save(abw world)
        {
            super(world);
        }
    }
}
