/*
 * Serves two RxJava schedulers under several names. io, worker, workScheduler and dispatch return
 * Schedulers.io(), and the other four return the Android main-thread scheduler. Changing one
 * method's body moves only the callers that use that name.
 */
package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The schedulers that work and its results are moved to: background threads and the main thread. */
public final class MainSchedulers {

    private MainSchedulers() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler worker() {
        return Schedulers.io();
    }

    public static Scheduler workScheduler() {
        return Schedulers.io();
    }

    public static Scheduler dispatch() {
        return Schedulers.io();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler observeScheduler() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler lifecycle() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler delivery() {
        return AndroidSchedulers.mainThread();
    }
}
