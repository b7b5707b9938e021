package app.modules

import android.database.Cursor
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import com.selbero.azimov.model.DataObject

/**
 * A part of the app that the core registers (CoreModel.registerModule): its components, its
 * features (extra components) and the detail sections it builds from a cursor, by key.
 */
interface Module {
    val name: String
    val version: String
    val components: Array<ComponentBundle<*>>?
        get() = null
    val extraComponents: Array<ComponentBundle<*>>?
        get() = null
    val cursorFactories: Map<String, (Cursor, ScreenHost, DataObject) -> ContentItem>?
        get() = null
}
