/*
 * Turns an ObjectIdentifier into a DataObject model. It parses the id as a Long and picks the
 * model type from the object type string. A non-numeric id or an unknown type gives null.
 */
package app.schedule

import com.pritelor.core.model.ObjectIdentifier
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue

fun ObjectIdentifier.toModel(): DataObject? {
    val id = this.id.toLongOrNull()
        ?: return null

    return when (objectType.type) {
        "entity"   -> EventType(id)
        "venue"    -> Venue(id)
        "attendee" -> Attendee(id)
        "session"  -> Event(id)
        else       -> null
    }
}
