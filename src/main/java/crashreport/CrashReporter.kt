package crashreport

/**
 * A [CrashReporter] receives notifications from the application
 * and reports them to a crash reporting service.
 */
interface CrashReporter {

    /**
     * Adds custom data to accompany reports of crashes.
     *
     * @param key The name of the custom data to add.
     * @param value The value of the custom data. This can be any Object.
     */
    fun setCustomKey(key: String, value: Any)

    /**
     * Leave a marker of application path that precedes finding crashes.
     *
     * @param key The marker content.
     */
     fun leaveBreadcrumb(key: String)
}
