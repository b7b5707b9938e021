/*
 * Routes app logging through Timber: each level method sets a tag for the next Timber call and
 * passes along an optional throwable. init may run only once. It decides from a boolean resource,
 * a feature flag and the debug setting which tree, if any, receives those calls.
 */
package app.util;

import android.annotation.SuppressLint;
import android.util.Log;

import app.res2.BoolResIds;
import app.sentry.LogcatTree;

import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.Controller;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Log abstraction.
 */
@SuppressWarnings("WeakerAccess")
public class AppLog {

    /**
     * This is set on the first init call, so any later call finds it already true and throws.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void verbose(String key, String auth) {
        verboseWithError(key, auth, null);
    }

    public static void verboseWithError(String key, String auth, Throwable t) {

        // A null key skips tagging, so the next log call carries no explicit tag.
        if (key != null) {
            Timber.tag(key);
        }

        if (null == t) {
            Timber.v(auth);
        } else {
            Timber.v(t, auth);
        }
    }

    public static void debug(String tag, String message) {
        debugWithError(tag, message, null);
    }

    public static void debugWithError(String key, String message, Throwable t) {
        // Unlike verbose and info, the key is passed to Timber even when it is null.
        Timber.tag(key);

        if (null == t) {
            Timber.d(message);
        } else {
            Timber.d(t, message);
        }
    }

    public static void info(String tag, String message) {
        infoWithError(tag, message, null);

    }

    public static void infoWithError(String tag, String message, Throwable t) {
        if (tag != null) {
            Timber.tag(tag);
        }

        if (null == t) {
            Timber.i(message);
        } else {
            Timber.i(t, message);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void init(Controller controller) {
        // getAndSet checks and claims in one atomic step, so when two calls race only one of them
        // gets past this line.
        if (initialized.getAndSet(true)) {
            throw new AssertionError("Logging already initialized");
        }

        try {
            // When the resource flag is false no tree is installed and Timber.uprootAll is not called.
            if (controller.getResources().getBoolean(BoolResIds.k)) {
                // The feature flag takes precedence over debug mode. With neither set, every
                // planted tree is removed.
                if (FeatureFlags.isEnabled()) {
                    Timber.plant(new Timber.DebugTree());
                } else if (DebugSettings.getInstance().getDebugMode()) {
                    Timber.plant(new LogcatTree());
                } else {
                    Timber.uprootAll();
                }
            }
        } catch (Exception e) {
            // This uses android Log directly, because a failed setup cannot rely on Timber.
            // Uprooting afterwards leaves no tree, so later AppLog calls produce no output.
            Log.e("Log", "Failed to initialize logging: " + e.getMessage());
            Timber.uprootAll();
        }
    }

    public static void warn(String key, String warning) {
        // Timber.tag returns a tree, so the tag and the log call happen in one chained expression.
        Timber.tag(key).w(warning);
    }

    public static void error(String tag, String message) {
        errorWithThrowable(tag, message, null);
    }

    public static void errorWithThrowable(String tag, String message, Throwable t) {

        if (t == null) {
            Timber.tag(tag).e(message);
        } else {
            Timber.tag(tag).e(t, message);

        }
    }

}
