/*
 * Analytics event for expanding or collapsing a description: the name follows the expanded flag
 * and the properties carry identifying fields of the DataObject.
 */
package app.description

import app.analytics2.Event
import com.selbero.azimov.model.DataObject

class DescriptionToggle(
    private val expanded: Boolean,
    private val dataObject: DataObject
) : Event {

    override val name: String
        get() = if (expanded) {
            "description_expand.v1"
        } else {
            "description_collapse.v1"
        }

    /**
     * Built anew from dataObject on every read.
     */
    override val properties: Map<String, Any>
        get() = mapOf(
            "originalSerial" to dataObject.originalSerial,
            "objectType" to dataObject.tableName,
            "objectSubType" to dataObject.detailsDisplayType,
            "objectId" to dataObject.serialId,
            "objectName" to dataObject.name(),
        )

}
