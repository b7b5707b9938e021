/*
 * Describes a parsed list request: an optional page and a schedule filter.
 */
package navigation4

import schedule.model.ScheduleFilter

interface ListQuery {
    val page: String?
    val filter: ScheduleFilter
}
