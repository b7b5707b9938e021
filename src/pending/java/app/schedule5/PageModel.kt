package app.schedule5

import schedule2.AuthenticationState
import schedule2.ItemType
import page.PageItem
import schedule2.ScheduleView
import schedule2.UrlTyped

/**
 * Items are grouped by ItemType; filterId and authState stay null unless a page supplies them.
 */
data class PageModel(
        override val name: String,
        override val items: Map<ItemType, List<PageItem>>,
        override val pageType: UrlTyped,
        override val filterId: String? = null,
        override val authState: AuthenticationState? = null
) : ScheduleView
