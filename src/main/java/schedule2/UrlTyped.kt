/*
 * Values that carry a URL type string; ScheduleTab supplies two fixed ones.
 */
package schedule2

interface UrlTyped {
    val urlType: String

    enum class ScheduleTab(override val urlType: String) : UrlTyped {
        SCHEDULE("schedule"),
        MY_AGENDA("my_agenda")
    }
}
