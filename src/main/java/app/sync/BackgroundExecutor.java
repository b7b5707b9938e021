/*
 * Three instances exist, each built once when the class loads and each over its own scheduled
 * thread pool: four threads shared, one thread for start-up, two for images. Every static getter
 * returns one of them. startupQueue and getSerialExecutor give the single thread, getImageExecutor
 * the image pool, and all the others the shared pool.
 */
package app.sync;

import androidx.annotation.NonNull;

import app.concurrent.TaskScheduler;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import okhttp3.ConnectionPool;

/**
 * The app's background queues: a shared pool for general and network work, a single thread for
 * start-up work (run in order), and one for images. Each queue is an {@link Executor} that also
 * hands out an Rx scheduler and a {@link TaskScheduler} over its threads.
 */
public class BackgroundExecutor implements Executor {

    public static final BackgroundExecutor instance = new BackgroundExecutor(Executors.newScheduledThreadPool(4));
    /**
     * With one thread, tasks run one at a time in submission order, so a start-up task can rely on
     * earlier ones having finished.
     */
    private static final BackgroundExecutor startup = new BackgroundExecutor(Executors.newSingleThreadScheduledExecutor());
    private static final BackgroundExecutor images = new BackgroundExecutor(Executors.newScheduledThreadPool(2));

    private final ScheduledExecutorService executor;
    private final Scheduler scheduler;
    private final TaskScheduler taskScheduler;
    /**
     * Each instance builds its own ConnectionPool, so clients taking pools from different
     * instances share no connections.
     */
    private final ConnectionPool pool = new ConnectionPool();

    private BackgroundExecutor(ScheduledExecutorService executor) {
        this.executor = executor;
        // Rx work on scheduler() and tasks on getScheduler() run on the same threads as execute.
        this.scheduler = Schedulers.from(executor);
        this.taskScheduler = new TaskScheduler(scheduler);
    }

    /**
     * This getter and the ones after it down to reportingExecutor are aliases for the shared
     * four-thread pool.
     */
    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public static BackgroundExecutor instance() {
        return instance;
    }

    public static BackgroundExecutor getDefault() {
        return instance;
    }

    public static BackgroundExecutor defaultExecutor() {
        return instance;
    }

    public static BackgroundExecutor getDefaultExecutor() {
        return instance;
    }

    public static BackgroundExecutor getBackground() {
        return instance;
    }

    public static BackgroundExecutor backgroundQueue() {
        return instance;
    }

    public static BackgroundExecutor getIo() {
        return instance;
    }

    public static BackgroundExecutor getWorkerExecutor() {
        return instance;
    }

    public static BackgroundExecutor getSyncExecutor() {
        return instance;
    }

    public static BackgroundExecutor getNetworkExecutor() {
        return instance;
    }

    public static BackgroundExecutor networkExecutor() {
        return instance;
    }

    public static BackgroundExecutor timerExecutor() {
        return instance;
    }

    public static BackgroundExecutor reportingExecutor() {
        return instance;
    }

    public static BackgroundExecutor startupQueue() {
        return startup;
    }

    public static BackgroundExecutor getSerialExecutor() {
        return startup;
    }

    public static BackgroundExecutor getImageExecutor() {
        return images;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        executor.execute(command);
    }

    /** Queues a start-up or component initializer. */
    public void enqueue(Runnable initializer) {
        // Goes through execute, so on the start-up queue initializers run one after another in the
        // order they were enqueued.
        execute(initializer);
    }

    /**
     * Returns the underlying service itself; anything submitted to it competes for the same
     * threads as this queue's other work.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    public Scheduler scheduler() {
        return scheduler;
    }

    public TaskScheduler getScheduler() {
        return taskScheduler;
    }

    /** The HTTP connection pool that the app's clients share. */
    public ConnectionPool getPool() {
        return pool;
    }
}
