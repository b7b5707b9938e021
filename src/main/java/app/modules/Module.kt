package app.modules

import android.database.Cursor
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import com.selbero.azimov.model.DataObject

/**
 * A feature package that the product registers: its name and version, the components and
 * features it brings, and the detail sections it renders by cursor type.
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
