/*
 * Bundles event days with schedule pages, compared by both lists.
 */
package schedule

data class ScheduleDataViewModel(
    val days: List<EventDayViewModel>,
    val pages: List<SchedulePageViewModel>
)
