// Stand-in for the game's network thread: the stand-in's players are in-process, so there is no
// socket to poll.
package unnamed;

public class NetworkListenThread
{
    public void b()
    {
    }
}
