package crashreport

/**
 * A [ReportingExceptionHandler] collects crash report information and forwards it to one
 * or more [CrashReporter]s. [CrashReporter]s may be added while the application is running.
 *
 * A [CrashReporter] is added to the [ReportingExceptionHandler] by calling [addReporter].
 *
 */
interface ReportingExceptionHandler : CrashReporter, Thread.UncaughtExceptionHandler {

    /**
     * Adds a [CrashReporter] to the set of reports receiving updates from the error handler.
     * @param crashReporter The [CrashReporter] to add.
     */
    fun addReporter(crashReporter: CrashReporter)
}
