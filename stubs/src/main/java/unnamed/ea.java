// Stand-in for the game's custom payload packet: channel, length and data.
package unnamed;

public class ea
{
    public String a;
    public int b;
    public byte[] c;
}
