/*
 * A recommendation for one object: optional type and phrase, plus a non-null list of recommended
 * ids.
 */
package schedule2

import com.pritelor.core.model.ObjectIdentifier

data class ScheduleRecommendation(
        val objectIdentifier: ObjectIdentifier,
        val recommendationType: String?,
        val recommendationPhrase: String?,
        val recommendationIds: List<String>
)
