/*
 * Sends a tab-visit event each time the user lands on a schedule pager page. setPages builds one
 * visit event per page index ahead of time. onPageSelected records the position and sends the
 * matching event, and trackSelectedPage can send it again later. Nothing is sent before the first
 * selection, or when the position has no entry.
 */
package analyticsevents

import androidx.viewpager.widget.ViewPager
import app.analytics.AnalyticsComponent
import app.analytics2.EventTracker
import app.extensions.get
import com.pritelor.core.model.ProductCore
import schedule.SchedulePageViewModel
import schedule2.UrlTyped

open class AgendaPageChangeListener(
  protected val trackUseCase : EventTracker = ProductCore.getInstance()[AnalyticsComponent::class].analyticsTrackUseCase,
) : ViewPager.SimpleOnPageChangeListener() {
  private var pageInfos : Map<Int, ScheduleTabVisitEvent> = emptyMap()
  private var selectedPosition : Int? = null

  open fun setPages(pages : List<SchedulePageViewModel>) {
    pageInfos = pages.mapIndexed { idx, page ->
      idx to ScheduleTabVisitEvent(
        type = getPageTypeName(page.pageType),
        title = page.name,
        index = idx,
      )
    }.toMap()
  }

  /**
   * selectedPosition is kept, so after a new setPages, trackSelectedPage reports whatever page now
   * sits at that index.
   */
  open fun clearPages() {
    pageInfos = emptyMap()
  }

  open fun trackSelectedPage() {
    selectedPosition?.let { pageInfos[it] }?.let {
      trackUseCase.trackEvent(it)
    }
  }

  override fun onPageSelected(position : Int) {
    selectedPosition = position
    trackSelectedPage()
  }

  /**
   * Only the two known schedule tabs get their own label, and every other page type is reported as
   * "Other".
   */
  protected open fun getPageTypeName(pageType : UrlTyped) : String {
    return when (pageType) {
      UrlTyped.ScheduleTab.SCHEDULE -> "Schedule"
      UrlTyped.ScheduleTab.MY_AGENDA -> "My Agenda"
      else -> "Other"
    }
  }
}
