// Stand-in for the game's crash report: a description, its cause and details, saved as text.
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class b
{
    private final String description;
    private final Throwable cause;
    private final StringBuilder details = new StringBuilder();

    public b(String description, Throwable cause)
    {
        this.description = description;
        this.cause = cause;
    }

    public static b a(Throwable cause, String description)
    {
        return cause instanceof u ? ((u) cause).a() : new b(description, cause);
    }

    public void addDetail(String line)
    {
        details.append(line).append('\n');
    }

    /**
     * The log is ignored, unlike the game, which logs a failed save and also writes system
     * details.
     */
    public boolean a(File file, LogAgent log)
    {
        file.getParentFile().mkdirs();
        try
        {
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            writer.println("---- Crash report ----");
            writer.println(description);
            writer.print(details);
            cause.printStackTrace(writer);
            writer.close();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
