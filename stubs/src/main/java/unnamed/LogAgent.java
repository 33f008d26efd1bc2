// Stand-in for the game's server log: lines on standard output.
package unnamed;

public class LogAgent
{
    public void a(String message)
    {
        System.out.println("[INFO] " + message);
    }

    public void b(String message)
    {
        System.out.println("[WARNING] " + message);
    }

    public void c(String message)
    {
        System.out.println("[SEVERE] " + message);
    }

    public void c(String message, Throwable cause)
    {
        c(message);
        cause.printStackTrace(System.out);
    }
}
