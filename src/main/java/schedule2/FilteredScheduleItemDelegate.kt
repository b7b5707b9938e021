/*
 * Wraps a ScheduleItem as a ScheduleSeparator, forwarding every ScheduleItem member to it.
 */
package schedule2

data class FilteredScheduleItemDelegate(val scheduleItem: ScheduleItem):
        ScheduleSeparator,
        ScheduleItem by scheduleItem
