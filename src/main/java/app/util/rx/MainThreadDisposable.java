/*
 * Base for disposables whose cleanup, onDispose, runs at most once. The first dispose call wins
 * the compare-and-set. It then runs onDispose inline when already on the main looper, and
 * otherwise posts it through BackgroundSchedulers.get().
 */
package app.util.rx;

import android.os.Looper;

import scheduler.BackgroundSchedulers;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A disposable whose dispose action runs on the main thread.
 */
public abstract class MainThreadDisposable implements Disposable {

    private final AtomicBoolean disposed =
            new AtomicBoolean();

    @Override
    public final void dispose() {

        if(disposed.compareAndSet(false, true)) {

            if (Looper.myLooper() == Looper.getMainLooper()) {

                onDispose();

            } else {

                Runnable action = new Runnable() {
                    @Override public void run() {

                        onDispose();
                    }
                };

                BackgroundSchedulers.get().post(action);
            }
        }
    }

    /**
     * Returns true from the first dispose call onward, even before a posted onDispose has run.
     */
    @Override
    public final boolean isDisposed() {

        return disposed.get();
    }

    protected abstract void onDispose();
}
