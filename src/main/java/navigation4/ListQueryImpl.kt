/*
 * Holds the page and filter that DefaultQueryParser returns as a ListQuery.
 */
package navigation4

import schedule.model.ScheduleFilter

open class ListQueryImpl(
    override val page: String?,
    override val filter: ScheduleFilter
) : ListQuery
