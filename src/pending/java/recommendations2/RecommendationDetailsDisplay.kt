package recommendations2

import android.graphics.drawable.Drawable
import recommendations.RecommendationDto

/**
 * Fallback phrase and icon for a recommendation; the current implementation ignores the
 * recommendation argument.
 */
interface RecommendationDetailsDisplay {
    fun getDefaultPhrase(recommendation: RecommendationDto): String
    fun getDefaultIcon(recommendation: RecommendationDto): Drawable
}
