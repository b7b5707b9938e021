package app.concurrent;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Runs tasks after a delay on a background scheduler; each scheduled task can be cancelled through
 * the returned {@link Disposable}.
 */
public class TaskScheduler {

    private final Scheduler scheduler;

    public TaskScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public Disposable schedule(Runnable task, long delay, TimeUnit unit) {
        return scheduler.scheduleDirect(task, delay, unit);
    }

    public Disposable scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return scheduler.schedulePeriodicallyDirect(task, initialDelay, period, unit);
    }
}
