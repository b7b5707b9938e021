/*
 * Turns an identifier into a local model chosen by its object type. A non-numeric id or an
 * unmapped type name gives null.
 */
package app.reminders

import com.pritelor.core.model.ObjectIdentifier
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Venue

internal fun ObjectIdentifier.toLocalModel(): DataObject? {
    val longId = id.toLongOrNull() ?: return null
    return when (objectType.type) {
        "entity" -> EventType(longId)
        "venue" -> Venue(longId)
        "attendee" -> Attendee(longId)
        "session" -> Event(longId)
        else -> null
    }
}
