package schedule

import schedule2.AuthenticationState
import schedule2.UrlTyped

/**
 * One page of the schedule: its entries by key, each key's position and each position's key.
 */
data class SchedulePageViewModel(
    val name: String,
    val scheduleMap: Map<Any, ScheduleItem>,
    val indexMap: Map<Any, Int>,
    val keyMap: Map<Int, Any>,
    val pageType: UrlTyped,
    val filterId: String?,
    val authState: AuthenticationState?
) {
    fun hasSameSchedules(other: SchedulePageViewModel): Boolean = scheduleMap == other.scheduleMap
}
