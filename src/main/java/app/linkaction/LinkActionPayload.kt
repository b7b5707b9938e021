/*
 * Builds an analytics event for a link action on a data object. Identifiers, type and title come
 * from the data object, and the link type and URL come from the action model. The properties map
 * is built once, when the event is created.
 */
package app.linkaction

import app.analytics2.Event
import app.linkaction2.LinkActionModel
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.typeName

class LinkActionPayload(private val dataObject: DataObject, private val actionModel: LinkActionModel) : Event {
    override val name = "link_action.v1"

    override val properties: Map<String, Any?> = mapOf(
        "originalSerial" to dataObject.originalSerial,
        "objectId" to dataObject.serialId,
        "linkType" to actionModel.type.name,
        "objectType" to dataObject.typeName,
        "objectSubType" to dataObject.detailsDisplayType,
        "title" to dataObject.name(),
        "url" to actionModel.url
    )
}
