// Stand-in for the game's server-side player: its client at the other end of the in-process
// connection, its permission level, its inventory and what it does (bed, items, crafting).
package unnamed;

import cpw.mods.fml.common.network.Player;
import cpw.mods.fml.common.registry.GameRegistry;

import java.util.ArrayList;
import java.util.List;

public class jv extends uf implements Player, ICommandSender
{
    public final atv client;
    public int permissionLevel;
    private final List<ye> inventory = new ArrayList<ye>();

    public jv(String username, atv client)
    {
        super(username);
        this.client = client;
    }

    public void sendPacket(final ea packet)
    {
        client.addTask(new Runnable()
        {
            public void run()
            {
                client.receivePacket(packet);
            }
        });
    }

    @Override
    public void a(cv chat)
    {
        client.print("[CHAT] " + chat.plain());
    }

    /** A game message to the player that is not chat. */
    public void status(String message)
    {
        client.print("[GAME] " + message);
    }

    @Override
    public String c_()
    {
        return bu;
    }

    @Override
    public boolean a(int level, String command)
    {
        return permissionLevel >= level;
    }

    @Override
    public ChunkCoordinates b()
    {
        return new ChunkCoordinates(0, 64, 0);
    }

    @Override
    public abw f_()
    {
        return q;
    }

    /** Goes to bed, which the world allows only when it is not daytime. */
    public void sleep()
    {
        if (q.v())
        {
            status("You can only sleep at night");
            return;
        }
        setSleeping(true);
        ((js) q).updateAllPlayersSleepingFlag();
        status("You are in bed");
    }

    @Override
    public void a(boolean immediately, boolean updateWorld, boolean setSpawn)
    {
        boolean wasSleeping = bh();
        super.a(immediately, updateWorld, setSpawn);
        if (wasSleeping)
            status("You woke up");
    }

    /** Right-clicks with an item from the inventory. */
    public void use(String name)
    {
        yc item = yc.byName(name);
        for (ye stack : inventory)
            if (stack.item == item)
            {
                stack.item.a(stack, q, this);
                return;
            }
        status("You have no " + name);
    }

    /** Shaped crafting: rows split by '/', cells by ',', '-' for an empty cell. */
    public void craft(String grid)
    {
        String[] rows = grid.trim().split("/");
        yc[][] cells = new yc[rows.length][];
        for (int row = 0; row < rows.length; row++)
        {
            String[] names = rows[row].split(",");
            cells[row] = new yc[names.length];
            for (int column = 0; column < names.length; column++)
            {
                String name = names[column].trim();
                cells[row][column] = name.equals("-") ? null : yc.byName(name);
                if (cells[row][column] == null && !name.equals("-"))
                {
                    status("Unknown item " + name);
                    return;
                }
            }
        }
        ye result = GameRegistry.findRecipe(cells);
        if (result == null)
        {
            status("Nothing can be crafted from that");
            return;
        }
        inventory.add(new ye(result.item));
        status("Crafted " + result.item.getDisplayName());
    }
}
