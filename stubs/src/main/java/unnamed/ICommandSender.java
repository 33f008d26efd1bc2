// Stand-in for the game's command sender.
package unnamed;

public interface ICommandSender
{
    String c_();

    void a(cv chat);

    boolean a(int permissionLevel, String command);

    ChunkCoordinates b();

    abw f_();
}
