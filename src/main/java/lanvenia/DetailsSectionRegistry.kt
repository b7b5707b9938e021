/*
 * Maps display style names to functions that build a details content item from a cursor, a host
 * screen and a data object. Registering a style again replaces its builder. getStyleNames returns
 * the built-in styles followed by every registered name.
 */
package lanvenia

import android.database.Cursor
import app.eventdetail.DetailHandlers
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.DetailsDisplayQuery

class DetailsSectionRegistry : DetailHandlers {

  private val sectionProviders = mutableMapOf<String, (Cursor, ScreenHost, DataObject) -> ContentItem>()

  override fun getHandler(style: String): ((Cursor, ScreenHost, DataObject) -> ContentItem)? {
    return sectionProviders[style]
  }

  override fun getStyleNames(): List<String> {
    // The registered names are added into the list that getAllStyles returns.
    return DetailsDisplayQuery.DisplayStyle.getAllStyles().apply {
      addAll(sectionProviders.keys)
    }
  }

  override fun registerHandler(style: String, detailsSectionProvider: (Cursor, ScreenHost, DataObject) -> ContentItem) {
    sectionProviders[style] = detailsSectionProvider
  }
}
