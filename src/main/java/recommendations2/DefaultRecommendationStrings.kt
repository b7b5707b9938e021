/*
 * Supplies the recommendation screen texts. Each is read from a semantics key with a string
 * resource as fallback, and because these are getters, each value is looked up again on every
 * access.
 */
package recommendations2

import app.recommendations.R
import app.res2.requireString

class DefaultRecommendationStrings : RecommendationStrings {
    override val noPermissionAttendeeList: String
        get() = requireString("SEMANTICS_no_permission_attendee_list", R.string.no_permission_attendee_list)

    /**
     * Uses the same fallback resource as noPermissionAttendeeList.
     */
    override val attendeesPermissionSubtitle: String
        get() = requireString("SEMANTICS_attendees_permission_view_subtitle", R.string.no_permission_attendee_list)

    override val badgeTitle: String
        get() = requireString("SEMANTICS_tag_badge_title", R.string.matches_no_badge)
    override val ratingAlertTitle: String
        get() = requireString("SEMANTICS_recommendation_rating_alert_title", R.string.rating_alert_title)
    override val ratingAlertMessage: String
        get() = requireString("SEMANTICS_recommendation_rating_alert_message", R.string.rating_alert_message)
    override val ratingNegativeButton: String
        get() = requireString("SEMANTICS_recommendation_rating_negative_button", R.string.rating_negative_button)
    override val ratingPositiveConfirmationMessage: String
        get() = requireString(
            "SEMANTICS_recommendation_rating_positive_confirmation_message",
            R.string.rating_positive_confirmation_message
        )
    override val ratingNotSuccessfulResponseMessage: String
        get() = requireString(
            "SEMANTICS_recommendation_rating_not_successful_response_message",
            R.string.rating_not_successful_response_message
        )
    override val ratingPositiveButton: String
        get() = requireString("SEMANTICS_recommendation_rating_positive_button", R.string.rating_positive_button)
    override val ratingNegativeConfirmationMessage: String
        get() = requireString(
            "SEMANTICS_recommendation_rating_negative_confirmation_message",
            R.string.rating_negative_confirmation_message
        )
    override val ratingCancelButton: String
        get() = requireString("SEMANTICS_recommendation_rating_cancel_button", R.string.rating_cancel_button)
    override val onNow: String
        get() = requireString("SEMANTICS_matches_bottom_bar_on_now", R.string.on_now)
    override val showAll: String
        get() = requireString("SEMANTICS_matches_bottom_bar_show_all", R.string.show_all)
    override val description: String
        get() = requireString("SEMANTICS_description_matches", R.string.description_matches)
    /**
     * The fallback here is itself a semantics lookup of the tag login title, with its own resource
     * fallback. Because it is an argument, it is evaluated on every access, even when the first
     * key has a value.
     */
    override val loginSubtitle: String
        get() = requireString("SEMANTICS_empty_view_login_subtitle", requireString("SEMANTICS_tag_login_title", R.string.tag_login_title))
    override val noResultsTitle: String
        get() = requireString("SEMANTICS_empty_view_no_results_title", R.string.no_results_title)
}
