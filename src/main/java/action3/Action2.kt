/*
 * Contract for an action value that exposes an ObjectIdentifier model and its ActionType.
 */
package action3

import com.pritelor.core.model.ObjectIdentifier

interface Action2 {
    val model: ObjectIdentifier
    val type: ActionType
}
