/*
 * Builds the analytics event for a reminder switched on an item, its properties taken from the
 * item and the reminder.
 */
package app.reminderevents

import app.analytics2.Event
import app.reminder.Reminder
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.typeName

/**
 * Analytics event for a reminder switched on or off on an item.
 */
class ReminderEvent(private val dataObject: DataObject, private val reminder: Reminder) : Event {
    override val name = "reminder.v1"

    /**
     * The map is filled once, at construction, so later changes to the item or reminder do not
     * reach the event; status is null when the reminder has none.
     */
    override val properties: Map<String, Any?> = mapOf(
        "originalSerial" to dataObject.originalSerial,
        "objectId" to dataObject.serialId,
        "objectType" to dataObject.typeName,
        "objectSubType" to dataObject.detailsDisplayType,
        "title" to dataObject.name(),
        "status" to reminder.status?.name
    )
}
