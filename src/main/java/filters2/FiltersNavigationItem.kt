/*
 * Describes the filters screen for analytics: a fixed name, the nav's URL as path, and no
 * properties.
 */
package filters2

import app.analytics2.ScreenView
import app.events.Nav

internal class FiltersNavigationItem(
  nav: Nav,
  override val title: String?
) : ScreenView {

  override val name: String = "filters"
  override val path: String = nav.urlString(false)
  private val params: Map<String, Any> = emptyMap()

  override val properties: Map<String, Any?> get() = params
}
