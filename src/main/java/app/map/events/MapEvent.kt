/*
 * Base for map analytics events: each subclass supplies a name and fills the shared mutable
 * properties map in its init block. Two events are equal when their names and properties match, so
 * events built from the same inputs compare equal.
 */
package app.map.events

import android.location.Location
import app.analytics2.Event

internal sealed class MapEvent : Event {

    override val properties = mutableMapOf<String, Any?>()

    protected fun putDataObjectInfo(dataObjectInfo: DataObjectInfo?) {
        if (dataObjectInfo == null) return

        with(dataObjectInfo) {
            properties["originalSerial"] = originalSerial
            properties["objectId"] = serial
            properties["objectType"] = type
            properties["objectSubType"] = subType
            properties["objectName"] = name
        }
    }

    protected fun putCoordinates(key: String, location: Location?) {
        // A null location returns early and leaves the key unset.
        with(location ?: return) {
            properties[key] = "${latitude},${longitude}"
        }
    }

    override fun equals(other: Any?): Boolean =
        other is MapEvent &&
                other.name == name && other.properties == properties

    override fun hashCode(): Int = 31 * name.hashCode() + properties.hashCode()

    private companion object
}
