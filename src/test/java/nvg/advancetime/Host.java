/*
 * Runs the launcher's main in a thread of this JVM with the mode, the mod jar named by the
 * advancetime.jar system property and a game directory, after swapping System.in and System.out
 * for a pipe and a buffer. Tests type lines with send, and await scans the buffer from a mark that
 * each match moves forward, so successive awaits consume the output in order. The standard streams
 * are global, so only one Host can run at a time; close stops it as a user would and puts the real
 * streams back.
 */
package nvg.advancetime;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.launchwrapper.Launch;

/**
 * Starts the stand-in host in this JVM as the README does (the packaged mod jar as argument), types
 * lines into its standard input and reads its standard output.
 */
public class Host implements AutoCloseable
{
    /**
     * The real streams, kept so close can restore them.
     */
    private static final PrintStream OUT = System.out;
    private static final InputStream IN = System.in;

    private final String mode;
    private final PipedOutputStream input = new PipedOutputStream();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Thread main;
    /**
     * Offset into the output where the next await begins searching.
     */
    private int mark;

    public static Host server(File dir) throws IOException
    {
        return new Host(dir, "server");
    }

    /** A single-player host whose local player has logged in and been synced. */
    public static Host client(File dir, String... options) throws IOException
    {
        Host host = new Host(dir, "client", options);
        // Waits past the login packets, so later awaits see only what follows them.
        host.await("Packet SERVER_CALENDAR");
        return host;
    }

    private Host(File dir, String mode, String... options) throws IOException
    {
        this.mode = mode;
        // The pipe holds up to 64 KiB of typed input the host has not read yet.
        System.setIn(new PipedInputStream(input, 1 << 16));
        // Autoflush keeps the buffer current for await.
        System.setOut(new PrintStream(output, true));
        final List<String> args = new ArrayList<String>(Arrays.asList(mode, System.getProperty("advancetime.jar"), "--gameDir", dir.getPath()));
        args.addAll(Arrays.asList(options));
        main = new Thread(() -> {
            try
            {
                Launch.main(args.toArray(new String[0]));
            }
            catch (Throwable e)
            {
                // Errors go to the captured output, so a failing await shows them.
                e.printStackTrace(System.out);
            }
        }, "Host");
        main.start();
        // Returns only once the host has logged its Done line, so nothing is typed into a host
        // still starting.
        await("\\[INFO\\] Done");
    }

    public Host send(String... lines) throws IOException
    {
        for (String line : lines)
            input.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        input.flush();
        return this;
    }

    public String text()
    {
        // ByteArrayOutputStream writes lock the stream itself, so holding that lock gives a
        // consistent snapshot.
        synchronized (output)
        {
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the pattern in the output after the last match and moves past it. */
    public Matcher await(String regex) throws IOException
    {
        Pattern pattern = Pattern.compile(regex);
        // Polls every 50 ms for up to 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; )
        {
            Matcher matcher = pattern.matcher(text());
            if (matcher.find(mark))
            {
                mark = matcher.end();
                return matcher;
            }
            sleep(50);
        }
        // The message shows only the output after the mark, which is what was searched; fail
        // throws, so the return below is never reached.
        fail("no '" + regex + "' in:\n" + text().substring(mark));
        return null;
    }

    public long awaitNumber(String regex) throws IOException
    {
        // The regex must have a capturing group 1 holding only digits.
        return Long.parseLong(await(regex).group(1));
    }

    public static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void write(File file, String text) throws IOException
    {
        // Creates missing parent folders so config and world files can be written before the host
        // first runs.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A thread of the running host, found by name. */
    public Thread thread(String name)
    {
        // Scans every live thread of the JVM, which finds threads the host started, such as its
        // server thread; null when no live one has the name.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals(name) && thread.isAlive())
                return thread;
        return null;
    }

    /** Stops the host as its user would and waits for it to end. */
    @Override
    public void close() throws IOException
    {
        try
        {
            // A client takes "quit", a dedicated server "stop".
            if (main.isAlive())
                send(mode.equals("client") ? "quit" : "stop");
        }
        catch (IOException e)
        {
            // The host has stopped reading: it is stopping already.
        }
        try
        {
            // Waits up to 20 seconds for the launcher thread to end.
            main.join(20000);
            if (main.isAlive())
                fail("the host did not stop:\n" + text());
        }
        catch (InterruptedException e)
        {
            throw new IOException(e);
        }
        finally
        {
            // Runs even when stopping failed, so the next test gets the real streams back; the
            // captured text is then echoed to the real output for the test log.
            input.close();
            System.setOut(OUT);
            System.setIn(IN);
            OUT.print(text());
        }
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
