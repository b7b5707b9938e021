/*
 * Marks a schedule day that has no sessions. Every instance shares one constant key and has an
 * empty subtitle.
 */
package today

import java.time.ZonedDateTime
import schedule.ScheduleTitledItem

data class TodayListEmptyVM(
    override val title: String,
    val day: ZonedDateTime?
) : ScheduleTitledItem {

    override val subtitle: String = ""

    override fun getTime() = day

    object Placeholder

    override fun getKey(): Any = Placeholder
}
