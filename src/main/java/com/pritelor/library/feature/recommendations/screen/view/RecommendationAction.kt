/*
 * Describes the empty-state action shown for recommendations: icon, title, subtitle, button text,
 * an optional click listener and a tint value. Each nested subclass fixes one combination drawn
 * from RecommendationStrings. RecommendationActionBuilder chooses exactly one of them from the
 * attendee's sync token, external-login need, its favorite and pending flags, list opt-out,
 * account and the personalization setting from the recommendations config. Callers set the flags
 * first and call build last, because the choice is made only there.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.view.View
import app.events.Nav
import app.recommend.RecommendationsComponent
import app.recommend.ScheduleRecommendConfig
import recommendations.RecommendationIds
import app.recommendations.Venue2
import app.sync.AttendeeApi
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.ProductCore
import recommendations2.RecommendationStrings

/**
 * The private constructor limits subclasses to the nested classes; unset fields default to the
 * recommendations icon, no text, RecommendationIds.r as button text, no listener and tint 0.
 */
abstract class RecommendationAction private constructor(val iconRes: Int = Venue2.recommendationsIcon,
                                                        val title: String? = null,
                                                        val subtitle: String? = null,
                                                        val buttonTextRes: Int = RecommendationIds.r,
                                                        val onClickListener: View.OnClickListener? = null,
                                                        val tint: Int = 0) {

    /**
     * The only variant with tint 1; everything else is default, so it has no title, subtitle or
     * listener.
     */
    class EmptyAction : RecommendationAction(tint = 1)

    class UnauthenticatedAction(semantics: RecommendationStrings,
                                listener: View.OnClickListener?)
        : RecommendationAction(Venue2.recommendationsIcon,
                               semantics.noResultsTitle,
                               semantics.loginSubtitle,
                               RecommendationIds.r,
                               listener)

    class RatingsAction(semantics: RecommendationStrings,
                                listener: View.OnClickListener?)
        : RecommendationAction(Venue2.ratingIcon,
                               semantics.noResultsTitle,
                               semantics.loginSubtitle,
                               RecommendationIds.n,
                               listener)

    /**
     * Keeps the default button text but has no listener, so its button does nothing.
     */
    class PlainAction(semantics: RecommendationStrings)
        : RecommendationAction(iconRes = Venue2.recommendationsIcon,
                               title = semantics.noResultsTitle,
                               subtitle = semantics.noPermissionAttendeeList)


    class SettingsAction(semantics: RecommendationStrings,
                                listener: View.OnClickListener?)
        : RecommendationAction(Venue2.recommendationsIcon,
                               semantics.noResultsTitle,
                               semantics.attendeesPermissionSubtitle,
                               RecommendationIds.m,
                               listener)

    class HintAction(semantics: RecommendationStrings)
        : RecommendationAction(iconRes = Venue2.hintIcon,
                               title = semantics.noResultsTitle,
                               subtitle = semantics.description)

    /**
     * The listener may be null; build passes one only for a favorite.
     */
    class ListenerAction(semantics: RecommendationStrings,
                                              listener: View.OnClickListener?)
        : RecommendationAction(Venue2.hintIcon,
                               semantics.noResultsTitle,
                               semantics.description,
                               RecommendationIds.a,
                               listener)

    class RecommendationActionBuilder(private val semantics: RecommendationStrings) {
        private var settings: ScheduleRecommendConfig
        private var favorite: Boolean = false
        private var pending: Boolean = false
        private var sharingEnabled: Boolean
        private var listener: View.OnClickListener? = null
        private var attendeeApi: AttendeeApi

        // Config and the shared AttendeeApi are read at construction; sharingEnabled is fixed here
        // from isPersonalized and no setter changes it, while setAttendeeApi can replace the api
        // before build.
        init {
            val feature: RecommendationsComponent =
                    ProductCore.getInstance().getComponent(RecommendationsComponent::class.java)
            settings = feature.createRecommendationsConfig()
            attendeeApi = AttendeeApi.getInstance()
            sharingEnabled = settings.isPersonalized
        }

        fun setAttendeeApi(api: AttendeeApi): RecommendationActionBuilder {
            attendeeApi = api
            return this
        }

        fun setPending(pending: Boolean): RecommendationActionBuilder {
            this.pending = pending
            return this
        }

        fun setFavorite(favorite: Boolean): RecommendationActionBuilder {
            this.favorite = favorite
            return this
        }

        fun setOnClickListener(onClick: View.OnClickListener): RecommendationActionBuilder {
            this.listener = onClick
            return this
        }

        private fun onSettingsClick(view: View?) {
            ReplaceInfoUtil.post(Nav("/settings"))
        }

        fun build(): RecommendationAction {
            // Checks run in order and the first match wins; without a sync token or with an
            // external login required, the favorite and pending flags are never looked at.
            if (!attendeeApi.hasSyncToken()) {
                return UnauthenticatedAction(semantics, listener)
            }

            val requireExternalLogin = attendeeApi.requiresExternalLogin()

            if (requireExternalLogin) {
                return RatingsAction(semantics, listener)
            }

            // A favorite that isn't pending stops here, so the opt-out check below only ever sees
            // a favorite that is pending.
            if (favorite && !pending) {
                return PlainAction(semantics)
            }

            // This variant's button posts navigation to /settings rather than using the listener
            // set on the builder.
            if (favorite && attendeeApi.isAttendeeListOptedOut) {
                return SettingsAction(
                        semantics,
                        { view -> this.onSettingsClick(view) })
            }

            // Without sharing, only a favorite without an account falls through
            if (!sharingEnabled && (!favorite || attendeeApi.hasAccount())) {
                return HintAction(semantics)
            }

            // Reached either with sharing on or for a favorite without an account; in both cases a
            // favorite without an account ends here.
            if (favorite && !attendeeApi.hasAccount()) {
                return EmptyAction()
            }

            // Here sharing is on: a non-favorite gets the button with no listener, while a pending
            // favorite with an account that hasn't opted out gets the builder's listener.
            return ListenerAction(semantics, if (favorite) listener else null)
        }
    }
}
