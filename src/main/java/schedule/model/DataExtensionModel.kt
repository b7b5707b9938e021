/*
 * Holds a key–value pair, identified by id and tagged with an ObjectType.
 */
package schedule.model

import com.pritelor.core.model.ObjectType

data class DataExtensionModel(
    val id: String,
    val key: String,
    val value: String,
    val type: ObjectType,
)
