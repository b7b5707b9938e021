package app.util;

import android.annotation.SuppressLint;
import android.util.Log;

import app.logging.Logs;
import app.res2.BoolResIds;
import app.sentry.LogcatTree;

import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.Controller;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Log abstraction.
 */
@SuppressWarnings("WeakerAccess")
public class AppLog {

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void verbose(String key, String auth) {
        verboseWithError(key, auth, null);
    }

    public static void verboseWithError(String key, String auth, Throwable t) {

        if (key != null) {
            Logs.k(key);
        }

        if (null == t) {
            Logs.d(auth);
        } else {
            Logs.e(t, auth);
        }
    }

    public static void debug(String tag, String message) {
        debugWithError(tag, message, null);
    }

    public static void debugWithError(String key, String message, Throwable t) {
        Logs.k(key);

        if (null == t) {
            Logs.f(message);
        } else {
            Logs.g(t, message);
        }
    }

    public static void info(String tag, String message) {
        infoWithError(tag, message, null);

    }

    public static void infoWithError(String tag, String message, Throwable t) {
        if (tag != null) {
            Logs.k(tag);
        }

        if (null == t) {
            Logs.h(message);
        } else {
            Logs.i(t, message);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void init(Controller controller) {
        // getAndSet makes a second call fail even when calls race, so init runs at most once per
        // process.
        if (initialized.getAndSet(true)) {
            throw new AssertionError("Logging already initialized");
        }

        try {
            // When the resource flag is false no tree is installed and Logs.l is not called.
            if (controller.getResources().getBoolean(BoolResIds.k)) {
                if (FeatureFlags.isEnabled()) {
                    Logs.j(new Logs.Tree());
                } else if (DebugSettings.getInstance().isDebugMode()) {
                    Logs.j(new LogcatTree());
                } else {
                    Logs.l();
                }
            }
        } catch (Exception e) {
            // android.util.Log is used directly because the Logs setup is what failed.
            Log.e("Log", "Failed to initialize logging: " + e.getMessage());
            Logs.l();
        }
    }

    public static void warn(String key, String warning) {
        // Unlike the other methods, warn does not check for a null key.
        Logs.k(key).o(warning);
    }

    public static void error(String tag, String message) {
        errorWithThrowable(tag, message, null);
    }

    public static void errorWithThrowable(String tag, String message, Throwable t) {

        if (t == null) {
            Logs.k(tag).p(message);
        } else {
            Logs.k(tag).q(t, message);

        }
    }

}
