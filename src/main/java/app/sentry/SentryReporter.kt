/*
 * Reports to Sentry as the app's CrashReporter. Construction initializes Sentry only when neither
 * DebugSettings debug mode nor a debuggable package is found. Breadcrumbs and custom keys go into
 * the current Sentry scope. LogBridge routes Sentry's own diagnostics to app logging, and
 * BreadcrumbIntegration plants a Timber tree so each log at INFO or above also becomes a
 * breadcrumb.
 */
package app.sentry

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import app.res2.StringRes
import app.util.AppLog
import com.pritelor.core.model.DebugSettings
import crashreport.CrashReporter
import io.sentry.Breadcrumb
import io.sentry.IHub
import io.sentry.ILogger
import io.sentry.Integration
import io.sentry.Scope
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import java.io.Closeable
import timber.log.Timber

class SentryReporter(private val context: Context) : CrashReporter {

    init {
        // Both checks must be false for init to run; if the package info cannot be read,
        // isDebuggable returns false and Sentry is still initialized.
        if (!DebugSettings.getInstance().debugMode && !isDebuggable()) {
            SentryAndroid.init(context, LogBridge()) {
                with(it) {
                    dsn = context.getString(StringRes.sentryDsn)

                    isAnrEnabled = true
                    isEnableAutoSessionTracking = true
                    // Activity lifecycle breadcrumbs are turned off; breadcrumbs come from
                    // leaveBreadcrumb and from the Timber tree planted by BreadcrumbIntegration.
                    isEnableActivityLifecycleBreadcrumbs = false

                    addIntegration(BreadcrumbIntegration())
                }
            }
        }
    }

    private fun configureScope(block: Scope.() -> Unit) = Sentry.configureScope(block)

    /**
     * Recomputed on every read; a NameNotFoundException yields null instead of propagating.
     */
    private val packageInfo: PackageInfo?
        get() {
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

    private fun isDebuggable(): Boolean {
        // Masks the flags with FLAG_DEBUGGABLE; infix and binds tighter than !=, so the check is
        // (flags and FLAG_DEBUGGABLE) != 0. Missing package info or applicationInfo gives false.
        return packageInfo?.let {
            (it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } ?: false
    }

    /**
     * This adds a breadcrumb whose message is key.
     */
    override fun leaveBreadcrumb(key: String) {
        configureScope {
            addBreadcrumb(Breadcrumb(key))
        }
    }

    override fun setCustomKey(key: String, value: Any) {
        configureScope {
            // Values of any type are stored as tags via toString; for example, 42 becomes "42".
            setTag(key, value.toString())
        }
    }

    private class LogBridge : ILogger {
        override fun log(level: SentryLevel, message: String, vararg args: Any?) {
            // Forwards with a null throwable, so each overload ends in the three-argument log.
            log(level, null as Throwable?, message, *args)
        }

        override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
            // Applies String.format with the varargs; for example, "%d items" with 3 gives "3
            // items".
            val formatted = if (message == null) "" else String.format(message, *args)
            log(level, formatted, throwable)
        }

        @SuppressLint("LogNotTimber")
        override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
            // Each level maps to the matching log priority; WARNING goes to Log.w and ERROR to
            // errorWithThrowable.
            when (level) {
                // Sentry DEBUG goes to the verbose level, not debug.
                SentryLevel.DEBUG ->
                    AppLog.verboseWithError(TAG, message, throwable)

                SentryLevel.INFO ->
                    AppLog.infoWithError(TAG, message, throwable)

                SentryLevel.WARNING ->
                    Log.w(TAG, message, throwable)

                SentryLevel.ERROR ->
                    AppLog.errorWithThrowable(TAG, message, throwable)

                SentryLevel.FATAL -> Log.wtf(TAG, message, throwable)
                else -> Unit
            }
        }

        /**
         * Always true, so every level Sentry emits reaches log.
         */
        override fun isEnabled(level: SentryLevel?): Boolean {
            return true
        }

        companion object {
            private const val TAG = "Sentry"
        }
    }

    private class BreadcrumbIntegration(
        private val minBreadcrumbLevel: SentryLevel = SentryLevel.INFO
    ) : Integration, Closeable {

        /**
         * Kept so that close can uproot the same tree instance that register planted; it stays
         * null if register never ran.
         */
        private var tree: BreadcrumbTree? = null

        override fun register(hub: IHub, options: SentryOptions) {
            tree = BreadcrumbTree(hub, minBreadcrumbLevel).also { Timber.plant(it) }
        }

        override fun close() {
            tree?.let { Timber.uproot(it) }
        }
    }

    /**
     * Timber tree that adds logs as breadcrumbs.
     */
    private class BreadcrumbTree(
        private val hub: IHub,
        private val minBreadcrumbLevel: SentryLevel
    ) : Timber.Tree() {

        private fun Int.toSentryLevel() =
            when (this) {
                Log.WARN -> SentryLevel.WARNING
                Log.ERROR -> SentryLevel.ERROR
                Log.INFO -> SentryLevel.INFO
                Log.DEBUG, Log.VERBOSE -> SentryLevel.DEBUG
                Log.ASSERT -> SentryLevel.FATAL
                else -> SentryLevel.DEBUG
            }

        override fun isLoggable(tag: String?, priority: Int): Boolean {
            // Compares by enum order, DEBUG < INFO < WARNING < ERROR < FATAL. With the default
            // INFO minimum, Log.DEBUG and Log.VERBOSE are dropped while Log.WARN passes.
            return priority.toSentryLevel() >= minBreadcrumbLevel
        }

        override fun log(
            priority: Int,
            tag: String?,
            message: String,
            t: Throwable?
        ) {
            // The throwable t is not attached; only the level, the category (tag or Timber) and
            // the message go into the breadcrumb.
            hub.addBreadcrumb(
                Breadcrumb().apply {
                    level = priority.toSentryLevel()
                    category = tag ?: "Timber"
                    setMessage(message)
                }
            )
        }
    }
}
