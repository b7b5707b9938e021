package recommendations2

/**
 * The texts of the recommendations screens, each from the event's semantics or a default string.
 */
interface RecommendationStrings {
    val noPermissionAttendeeList: String
    val attendeesPermissionSubtitle: String
    val badgeTitle: String
    val ratingAlertTitle: String
    val ratingAlertMessage: String
    val ratingNegativeButton: String
    val ratingPositiveConfirmationMessage: String
    val ratingNotSuccessfulResponseMessage: String
    val ratingPositiveButton: String
    val ratingNegativeConfirmationMessage: String
    val ratingCancelButton: String
    val onNow: String
    val showAll: String
    val description: String
    val loginSubtitle: String
    val noResultsTitle: String
}
