/*
 * Queues background work on one shared thread.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutors {
    /** One background thread, so tasks run in the order they were handed in. */
    public static final ExecutorService EXECUTOR_C = Executors.newSingleThreadExecutor();

    public static void runOnExecutorC(Runnable runnable) {
        // A task that throws doesn't stop the queue, because the executor starts a new worker for
        // the next task.
        EXECUTOR_C.execute(runnable);
    }
}
