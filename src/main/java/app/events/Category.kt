/*
 * Makes an analytics event whose name follows the add or remove flag and whose properties are read
 * from the data object.
 */
package app.events

import app.analytics2.Event
import com.selbero.azimov.model.DataObject

/**
 * Analytics event for an item added to or removed from the attendee's favourites.
 */
class Category(
    private val dataObject: DataObject,
    private val enabled: Boolean
) : Event {

    override val name: String
        get() = if (enabled) "favorite_add.v1" else "favorite_remove.v1"

    /**
     * A new map is built from the data object's current values on each read, not captured at
     * construction.
     */
    override val properties: Map<String, Any?>
        get() = mapOf(
            "originalSerial" to dataObject.originalSerial,
            "objectType" to dataObject.typeName,
            "objectSubType" to dataObject.detailsDisplayType,
            "objectId" to dataObject.serialId,
            "objectName" to dataObject.name(),
        )
}
