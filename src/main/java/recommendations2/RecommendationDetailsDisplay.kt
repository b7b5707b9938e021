/*
 * Contract for the default phrase and icon of a recommendation's details view.
 */
package recommendations2

import android.graphics.drawable.Drawable
import recommendations.RecommendationDTO

interface RecommendationDetailsDisplay {
    fun getDefaultPhrase(recommendation: RecommendationDTO): String
    fun getDefaultIcon(recommendation: RecommendationDTO): Drawable
}
