// Stand-in for the game's exception that carries a crash report.
package unnamed;

public class u extends RuntimeException
{
    private final b report;

    public u(b report)
    {
        super("Reported exception");
        this.report = report;
    }

    public b a()
    {
        return report;
    }
}
