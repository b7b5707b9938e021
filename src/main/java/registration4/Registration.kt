/*
 * Pairs an object identifier with a status that defaults to null.
 */
package registration4

import com.pritelor.core.model.ObjectIdentifier

data class Registration(
    val objectIdentifier: ObjectIdentifier,
    val status: RegistrationStatus? = null
)
