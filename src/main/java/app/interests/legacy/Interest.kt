/*
 * Pairs an object identifier with an optional interest state, null by default.
 */
package app.interests.legacy

import com.pritelor.core.model.ObjectIdentifier

data class Interest(
    val objectIdentifier: ObjectIdentifier,
    val status: InterestState? = null)
