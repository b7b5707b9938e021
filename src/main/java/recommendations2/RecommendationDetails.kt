/*
 * Provides the fallback phrase and icon for recommendation details. Both methods ignore the
 * recommendation passed in, so every recommendation gets the same text and drawable, and a new
 * drawable is built on each call.
 */
package recommendations2

import android.graphics.drawable.Drawable
import app.recommendations.R
import app.res2.requireString
import com.selbero.azimov.model.ThemeResources
import recommendations.RecommendationDTO

class RecommendationDetails : RecommendationDetailsDisplay {
    override fun getDefaultPhrase(recommendation: RecommendationDTO): String {
        return requireString("SEMANTICS_recommendation_details_display_default_phrase", R.string.recommendation_details_display_default_phrase)
    }

    override fun getDefaultIcon(recommendation: RecommendationDTO): Drawable {
        return ThemeResources.DrawableBuilder.forResource(R.drawable.recommendation_default_icon).build()
    }
}
