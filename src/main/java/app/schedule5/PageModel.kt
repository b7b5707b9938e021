package app.schedule5

import schedule2.AuthenticationState
import schedule2.ScheduleGroup
import schedule2.ScheduleItem
import schedule2.ScheduleView
import schedule2.UrlTyped

/**
 * Items are grouped by ScheduleGroup; description and authenticationState stay null unless a page supplies them.
 */
data class PageModel(
        override val name: String,
        override val groupedItems: Map<ScheduleGroup, List<ScheduleItem>>,
        override val scheduleTab: UrlTyped,
        override val description: String? = null,
        override val authenticationState: AuthenticationState? = null
) : ScheduleView
