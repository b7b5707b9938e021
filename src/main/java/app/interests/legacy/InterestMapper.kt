/*
 * Converts between core object identifiers and the event model's data objects, in both directions.
 */
package app.interests.legacy

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.typeName

internal fun ObjectIdentifier.toModel():DataObject?  {
    // A non-numeric id or an unlisted type string yields null; e.g. id "42" with type "venue"
    // gives Venue(42).
    val id = id.toLongOrNull() ?: return null
    return when(objectType.type) {
        "session" -> Event(id)
        "private_session" -> Event(id)
        "attendee" -> Attendee(id)
        "venue" -> Venue(id)
        "invite_session" -> Event(id)
        "entity" -> EventType(id)
        else -> null
    }
}

/**
 * Three session types all become Event, so the reverse mapping takes an explicit type; a null type
 * falls back to typeName().
 */
internal fun DataObject.toObjectIdentifier(type:String?): ObjectIdentifier {
    return ObjectIdentifier(
        objectType = ObjectType(
            type = type ?: this.typeName(),
            subtype = this.detailsDisplayType
        ), id = this.serialId.toString()
    )
}
