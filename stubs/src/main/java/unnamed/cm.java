// Stand-in for the game's network manager: the client end of the in-process connection.
package unnamed;

public interface cm
{
}
