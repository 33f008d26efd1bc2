// Stand-in host: work handed to the server thread (console lines, the local player's actions),
// run at the server's tick as one of its updatables.
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskQueue implements hr
{
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();

    public void add(Runnable task)
    {
        tasks.add(task);
    }

    @Override
    public void a()
    {
        for (Runnable task; (task = tasks.poll()) != null; )
            task.run();
    }
}
