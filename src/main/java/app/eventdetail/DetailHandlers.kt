package app.eventdetail

import android.database.Cursor
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import com.selbero.azimov.model.DataObject

/**
 * Cache of detail handlers
 */
interface DetailHandlers {

    /**
     * Stores a handler under the given name, used later to build the content item for a section.
     */
    fun registerHandler(name: String, handler: (Cursor, ScreenHost, DataObject) -> ContentItem)

    /**
     * Returns null when no handler is registered under the name.
     */
    fun getHandler(name: String): ((Cursor, ScreenHost, DataObject) -> ContentItem)?

    /**
     * Get the names of the handlers
     */
    fun getStyleNames(): List<String>
}
