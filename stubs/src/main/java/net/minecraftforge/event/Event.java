// Stand-in for the forge event base class.
package net.minecraftforge.event;

public class Event
{
}
