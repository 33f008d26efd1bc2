// Stand-in for the game's client player: its chat line goes to the server as that player's chat
// or command.
package unnamed;

import cpw.mods.fml.common.network.Player;

import net.minecraft.server.MinecraftServer;

public class bdi extends uf implements Player
{
    public bdi(String username)
    {
        super(username);
    }

    public void b(final String message)
    {
        MinecraftServer.F().addTask(new Runnable()
        {
            public void run()
            {
                MinecraftServer.F().af().chat(MinecraftServer.F().af().f(bu), message);
            }
        });
    }

    @Override
    public void a(cv chat)
    {
        System.out.println("[CHAT] " + chat.plain());
    }
}
