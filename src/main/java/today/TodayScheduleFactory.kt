/*
 * Wraps another SchedulePageMapper, intercepting two Today-specific types. An empty-day entry
 * becomes TodayListEmptyVM and a Today session group becomes TodayListSectionVM. Every other item
 * or group goes unchanged to the delegate. The delegate does the work for the types not handled
 * here, while the superclass constructor still receives the semantics and config.
 */
package today

import app.schedule3.ScheduleConfig
import app.semantics.Semantics
import app.today2.TodaySessionListEmpty
import app.today2.TodaySessionListGroup
import schedule.ScheduleTimeItem
import schedule2.ScheduleGroup
import schedule3.SchedulePageMapper

class TodayScheduleFactory(
    private val delegate: SchedulePageMapper,
    scheduleSemantics: Semantics,
    config: ScheduleConfig,
) : SchedulePageMapper(scheduleSemantics, config) {
    override fun createScheduleItem(
        scheduleItem: schedule2.ScheduleItem,
        sectionViewModel: ScheduleTimeItem,
    ): schedule.ScheduleItem? {
        // Only the title and day of the empty entry are carried over.
        return if (scheduleItem is TodaySessionListEmpty) {
            TodayListEmptyVM(scheduleItem.title, scheduleItem.day)
        } else {
            delegate.createScheduleItem(scheduleItem, sectionViewModel)
        }
    }

    override fun createSessionGroup(sessionGroup: ScheduleGroup): ScheduleTimeItem {
        // The resulting section uses the group's day as its key.
        return if (sessionGroup is TodaySessionListGroup) {
            TodayListSectionVM(sessionGroup.title, sessionGroup.day)
        } else {
            delegate.createSessionGroup(sessionGroup)
        }
    }
}
