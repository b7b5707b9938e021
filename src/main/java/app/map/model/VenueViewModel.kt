/*
 * Wraps a Venue and copies its serial, name, subtitle and category names into fields once, at
 * construction. It also offers a lazily chosen DataObject, which is either the venue itself or its
 * related EventType.
 */
package app.map.model

import app.config.AppConfig
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue

class VenueViewModel internal constructor(private val venue: Venue) {

    val serial: Long = venue.serialId

    val name: String? = venue.name()

    val code: String? = venue.subtitle

    val description: String? = venue.categoryNames

    // Falls through to the related event type when it carries the same name as the venue
    val venueModel: DataObject by lazy {
        // Computed on first access and then cached. It stays the venue when the config flag is
        // off, when the related serial is 0 or negative, or when the names differ.
        var model: DataObject = venue
        if (AppConfig.isVenueFallthroughToEventType()) {
            val eventTypeSerial = venue.relatedIndexSerial
            if (eventTypeSerial > 0) {
                val eventType = EventType(eventTypeSerial)
                if (venue.name() == eventType.name())
                    model = eventType
            }
        }
        model
    }

}
