/*
 * Reports a schedule screen view whose path and title come from the given Nav, with no extra
 * properties.
 */
package analyticsevents

import app.analytics2.ScreenView
import app.events.Nav

class ScheduleNavEvent(
  nav: Nav,
) : ScreenView {
  override val name: String = "schedule"
  override val path: String = nav.urlString(false)
  override val title: String? = nav.getTitle()
  override val properties = mapOf<String, Any>()

}
