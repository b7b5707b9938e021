/*
 * Fans custom keys and breadcrumbs out to every registered reporter on the given executor, and
 * installs itself as the JVM default uncaught exception handler. A crash goes first to the
 * handlers collected in uncaughtHandlers, then to the handler that was the default when this
 * instance was built. Each addReporter call re-installs this instance as the default and moves any
 * other default handler set in the meantime into that chain.
 */
package crashreport

import java.util.concurrent.Executor

/**
 * The default [ReportingExceptionHandler] implementation.
 */
internal class ReportingExceptionHandlerImpl(private val executor: Executor) : ReportingExceptionHandler {

    /**
     * Guarded by its own monitor; forward copies it under that lock.
     */
    private val reporters = mutableSetOf<CrashReporter>()
    private val uncaughtHandlers = mutableSetOf<Thread.UncaughtExceptionHandler>()
    /**
     * Captured before init replaces the default, so crashes still reach the earlier handler.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * Handles unhandled exceptions. Forwards the exception to the chained
     * [Thread.UncaughtExceptionHandler]s and to the previous default handler.
     */
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // Stop when this handler already appears more than once on the stack (re-entrant call)
        var recursiveCount = 0
        // Counts this class's frames on the thread's stack. A count of 2, as when a chained
        // handler calls back into this one, ends handling early so the recursion stops.
        for (traceElement in thread.stackTrace) {
            if (javaClass.name == traceElement.className) {
                recursiveCount++
            }
            if (recursiveCount > 1) {
                return
            }
        }

        // Iterates a snapshot, so handlers can be added meanwhile. The lambda returns false to go
        // on and true to stop, so the first handler that throws ends the chain and its throwable
        // goes to defaultHandler.
        synchronized(uncaughtHandlers) { uncaughtHandlers.toList() }.firstOrNull {
            try {
                it.uncaughtException(thread, exception)
                false
            } catch (t: Throwable) {
                defaultHandler?.uncaughtException(thread, t)
                true
            }
        }

        defaultHandler?.uncaughtException(thread, exception)
    }

    override fun setCustomKey(key: String, value: Any) {
        forward(CustomKeyAction(key, value))
    }

    override fun leaveBreadcrumb(key: String) {
        forward(BreadcrumbAction(key))
    }

    override fun addReporter(crashReporter: CrashReporter) {
        synchronized(reporters) {
            // A duplicate reporter fails with IllegalArgumentException, and nothing is added.
            require(!reporters.contains(crashReporter)) { "CrashReporter already registered" }
            reporters.add(crashReporter)
        }
        chainDefaultHandler()

    }

    private fun chainDefaultHandler() {
        Thread.getDefaultUncaughtExceptionHandler()
            ?.let { if (this === it) null else it }
            ?.let { synchronized(uncaughtHandlers) { uncaughtHandlers.add(it) } }
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    private fun forward(action: (CrashReporter) -> Unit) {
        synchronized(reporters) {
            // Reporters added after this call don't receive the action, which runs later on the
            // executor.
            executor.execute(ReporterDispatchTask(reporters.toSet(), action))
        }
    }

    private class CustomKeyAction(private val key: String, private val value: Any) : (CrashReporter) -> Unit {
        override fun invoke(reporter: CrashReporter) {
            reporter.setCustomKey(key, value)
        }
    }

    private class BreadcrumbAction(private val key: String) : (CrashReporter) -> Unit {
        override fun invoke(reporter: CrashReporter) {
            reporter.leaveBreadcrumb(key)
        }
    }

    private class ReporterDispatchTask(private val reporters: Set<CrashReporter>, val action: (CrashReporter) -> Unit) : Runnable {
        override fun run() {
            for (reporter in reporters) {
                action(reporter)
            }
        }
    }
}
