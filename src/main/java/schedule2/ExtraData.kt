/*
 * Holds one keyed value, possibly null, for the object named by id.
 */
package schedule2

import com.pritelor.core.model.ObjectIdentifier

data class ExtraData(
    val id: ObjectIdentifier,
    val key: String,
    val value: Any?,
)
