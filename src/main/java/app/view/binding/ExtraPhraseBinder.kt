/*
 * Styles a schedule row from its keyed data. A recommendation takes precedence over a featured
 * session. Each of these replaces the default background with its own resource, tinted with theme
 * colors, and shows a phrase label. bindView must run before bind because the view and label are
 * lateinit. Every bind call resets the label and the background before it applies the new data.
 */
package app.view.binding

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.carousel.hide
import app.carousel.show
import app.schedule.ColorIds
import app.schedule.ViewIds
import app.schedule.ViewStyleResources
import app.schedule.style.ScheduleStyle
import app.semantics.Semantics
import com.selbero.azimov.Controller
import schedule.model.FeaturedSession
import schedule2.ScheduleRecommendation

open class ExtraPhraseBinder constructor(
        protected open val theme: ScheduleStyle,
        protected open val semantics: Semantics

) : ItemBinder {

    protected lateinit var itemView: View

    protected lateinit var extraPhraseLabel: TextView

    override fun bindView(view: View) {
        itemView = view
        extraPhraseLabel = itemView.findViewById<TextView>(ViewIds.extraPhraseLabel)!!
    }

    override fun bind(data: Map<String, Any>?) {
        // A null map, a missing key or a value of another type each yields null here, so the cast
        // does not throw.
        val recommendation = data?.get("recommendation") as? ScheduleRecommendation
        val featuredPhrase = data?.get("featured") as? FeaturedSession
        // The label is hidden first so that a label shown by an earlier bind call does not stay
        // visible when the new data has no phrase.
        extraPhraseLabel.hide()

        // Apply a solid background default.
        itemView.setBackgroundColor(ContextCompat.getColor(Controller.getAppContext(), ColorIds.defaultBackground))
        // If we have a recommendation, bind the recommendation.
        if (recommendation != null) {
            bindRecommendation(recommendation)
        } else if (featuredPhrase != null) {
            bindFeaturedSession(featuredPhrase)
        }
    }

    protected open fun bindFeaturedSession(featuredSession: FeaturedSession) {

        // The tint below applies only if this resource yields a GradientDrawable; otherwise the
        // plain resource stays as it is.
        itemView.setBackgroundResource(ViewStyleResources.featuredBackground)

        (itemView.background as? GradientDrawable)?.setColors(theme.daySelectorColors)

        // A featured session without a phrase keeps the label hidden but still gets the featured
        // background.
        featuredSession.featuredPhrase?.let {
            extraPhraseLabel.text = it
            extraPhraseLabel.contentDescription = it
            extraPhraseLabel.show()
        }
    }

    protected open fun bindRecommendation(recommendation: ScheduleRecommendation) {
        itemView.setBackgroundResource(ViewStyleResources.recommendationBackground)
        // Apply the theme's colors if the background is a gradient.
        (itemView.background as? GradientDrawable)?.setColors(theme.dayPagerColors)
        // Apply the phrase from the recommendation to the view.
        extraPhraseLabel.text = recommendation.recommendationPhrase ?: semantics.sessionRecommendationReason
        extraPhraseLabel.contentDescription = recommendation.recommendationPhrase
                ?: semantics.sessionRecommendationReason
        extraPhraseLabel.show()
    }
}
