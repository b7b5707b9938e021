package scheduler;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The main thread, as a scheduler and as a handler, and the scheduler of background work. */
public final class BackgroundSchedulers {

    private BackgroundSchedulers() {
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler main() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler scheduler() {
        return Schedulers.io();
    }

    public static Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}
