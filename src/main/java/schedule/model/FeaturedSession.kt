/*
 * Pairs an object identifier with a featured phrase that is optional and can be reassigned.
 */
package schedule.model

import com.pritelor.core.model.ObjectIdentifier

data class FeaturedSession(
    val objectIdentifier: ObjectIdentifier,
    var featuredPhrase: String?,
)
