/*
 * Maps each piece of user-facing text to a key built as "SEMANTICS_" plus a snake_case name, and
 * reads it through static ClassNameHelper lookups. The class has no fields, so calls share no
 * state here and can be made in any order. Most accessors pass getStringOrResource a StringRes id,
 * or the platform android.R.string.cancel, as the fallback. Others give getStringOrDefault a
 * literal, a caller argument or another accessor's result, and a few call getString or
 * getJsonObject with no fallback. Some build the key from a caller's type or key string, and a
 * handful fill placeholders or run String.format on the text before returning it.
 */
package app.config;

import org.json.JSONObject;

import app.res2.StringRes;
import app.res2.ClassNameHelper;

/* Access methods to Semantic Strings */
public class SemanticStrings {

    /* Account Help */

    public static String getAccountHelpActionPasswordlessLoginButton() {
        // In the common pattern used here, the key is "SEMANTICS_" plus the StringRes field name,
        // and that same StringRes id is the fallback argument. A rename on one side should be made
        // on the other so the two stay paired.
        return ClassNameHelper.getStringOrResource("SEMANTICS_account_help_action_passwordless_login_button", StringRes.account_help_action_passwordless_login_button);
    }

    /**
     * Looks up its own key with its own fallback id, so it stays independent of the button text
     * above even though both belong to the same account-help flow.
     */
    public static String getAccountHelpActionPasswordlessLoginSent() {
        return ClassNameHelper.getStringOrResource("SEMANTICS_account_help_action_passwordless_login_sent", StringRes.account_help_action_passwordless_login_sent);
    }

    /* Action link warning */

    public static String getActionLinksDisabledMessage() {
        // This message and the title below are separate lookups, each with a matching StringRes
        // fallback. An alert that shows both makes two independent calls.
        return ClassNameHelper.getStringOrResource("SEMANTICS_action_links_disabled_message", StringRes.action_links_disabled_message);
    }

    public static String getActionLinksDisabledTitle() {
        // Counterpart of the disabled-links message, following the same key-equals-resource-name
        // pattern.
        return ClassNameHelper.getStringOrResource("SEMANTICS_action_links_disabled_title", StringRes.action_links_disabled_title);
    }

    /* Action no permission */

    public static String getActionNoPermissionMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_action_no_permission_message", StringRes.action_no_permission_message);
    }

    /* Actionbar */

    public static String getActionbarVenueListText() {
        // The list label falls back to a string resource, unlike the map label that follows it.
        return ClassNameHelper.getStringOrResource("SEMANTICS_actionbar_venue_list_text", StringRes.actionbar_venue_list_text);
    }

    public static String getActionbarVenueMapText() {
        // The map label falls back to the fixed literal "Map" through getStringOrDefault rather
        // than to a StringRes id. The two action-bar labels therefore use different kinds of
        // fallback.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_actionbar_venue_map_text", "Map");
    }

    /* Actions game header */

    public static String getActionsGameHeaderScoreHeading() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_actions_game_header_score_heading", StringRes.actions_game_header_score_heading);
    }

    /* Actions QR login */

    public static String getActionsScanMethodPromptManualHint() {
        // The three scan-method prompt strings each use a key and a StringRes field with the same
        // suffix.
        return ClassNameHelper.getStringOrResource("SEMANTICS_actions_scan_method_prompt_manual_hint", StringRes.actions_scan_method_prompt_manual_hint);
    }

    public static String getActionsScanMethodPromptManualMessage() {
        // Same pattern as the manual hint, for the message text.
        return ClassNameHelper.getStringOrResource("SEMANTICS_actions_scan_method_prompt_manual_message", StringRes.actions_scan_method_prompt_manual_message);
    }

    public static String getActionsScanMethodPromptQrTitle() {
        // Same pattern, for the QR title.
        return ClassNameHelper.getStringOrResource("SEMANTICS_actions_scan_method_prompt_qr_title", StringRes.actions_scan_method_prompt_qr_title);
    }

    /* Actions */

    public static String getActionsRules() {
        // No fallback is passed here; getString alone decides what an unset key yields. Callers
        // should not assume a non-empty value.
        return ClassNameHelper.getString("SEMANTICS_actions_rules");
    }

    /* Add to favorite */

    public static String getAddToMyFavorites() {
        // StringRes.add_to_my_favorites is also the fallback for getDetailFavoriteAdd, so both
        // accessors share one default text under different keys.
        return ClassNameHelper.getStringOrResource("SEMANTICS_add_to_my_favorites", StringRes.add_to_my_favorites);
    }

    /* Around Me Toggle */

    public static String getAroundMeToggle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_around_me_toggle", StringRes.around_me_toggle);
    }

    /* Attendee Category Selection */

    public static String getAttendeeCategorySelectionMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_attendee_category_selection_message", StringRes.attendee_category_selection_message);
    }

    /* Attendee deep links */

    public static String getAttendeeDeepLinkTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_attendee_deep_link_title", StringRes.attendee_deep_link_title);
    }

    /* Attendee direct message */

    public static String getAttendeeDirectMessageEmpty() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_attendee_direct_message_empty", StringRes.attendee_direct_message_empty);
    }

    /* Attendee list */

    public static String getAttendeeListAttendeesTitle() {
        // The fallback is an empty literal given to getStringOrDefault, not a StringRes id.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_attendee_list_attendees_title", "");
    }

    public static String getAttendeeListNoBadge() {
        // Resource-backed, unlike the attendees title just above, which uses a literal default.
        return ClassNameHelper.getStringOrResource("SEMANTICS_attendee_list_no_badge", StringRes.attendee_list_no_badge);
    }

    /* Attendee login */

    public static String getAttendeeLoginButtonTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_attendee_login_button_title", StringRes.attendee_login_button_title);
    }

    /* Attendee search */

    public static String getAttendeeSearchHeader() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_attendee_search_header", StringRes.attendee_search_header);
    }

    /* Attendees permission */

    public static String getAttendeesPermissionViewSubtitle() {
        // The key names a permission-view subtitle, but the fallback is
        // StringRes.no_permission_attendee_list. getNoPermissionAttendeeList uses that same id
        // under a different key.
        return ClassNameHelper.getStringOrResource("SEMANTICS_attendees_permission_view_subtitle", StringRes.no_permission_attendee_list);
    }

    /* Beacon Notification */

    public static String getBeaconInRangeTitle() {
        // This title and the notification title below are separate keys, each with its own
        // resource fallback.
        return ClassNameHelper.getStringOrResource("SEMANTICS_beacon_in_range_title", StringRes.beacon_in_range_title);
    }

    public static String getBeaconNotificationTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_beacon_notification_title", StringRes.beacon_notification_title);
    }

    /* Button intro next */

    public static String getButtonIntroNext() {
        // Calls getString with no fallback. getIntroButtonNext uses the differently ordered key
        // "SEMANTICS_intro_button_next" and has a resource fallback, so the two are not
        // interchangeable.
        return ClassNameHelper.getString("SEMANTICS_button_intro_next");
    }

    /* Cancel registration */

    public static String getCancelRegistration() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_cancel_registration", StringRes.cancel_registration);
    }

    /* Category all cell */

    public static String getCategoryAllCellText() {
        // Resource-backed "all" cell text. The event and index variants further down take their
        // default from the caller instead.
        return ClassNameHelper.getStringOrResource("SEMANTICS_category_all_cell_text", StringRes.category_all_cell_text);
    }

    /* Change favorite rank */

    public static String getChangeFavoriteRank() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_change_favorite_rank", StringRes.change_favorite_rank);
    }

    /* Close app */

    public static String getCloseAppMessage() {
        // The message and its negative and positive button labels are three separate lookups, each
        // with a matching StringRes fallback.
        return ClassNameHelper.getStringOrResource("SEMANTICS_close_app_message", StringRes.close_app_message);
    }

    public static String getCloseAppNegative() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_close_app_negative", StringRes.close_app_negative);
    }

    public static String getCloseAppPositive() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_close_app_positive", StringRes.close_app_positive);
    }

    /* Create account screen */

    public static String getCreateAccountConfirmFieldsMismatchMessage(String fieldTitle, String matchingFieldTitle) {
        // Both titles are turned into "" when null, because String.replace throws
        // NullPointerException on a null replacement. A null title therefore just removes its
        // placeholder from the text.
        if (fieldTitle == null) {
            fieldTitle = "";
        }

        if (matchingFieldTitle == null) {
            matchingFieldTitle = "";
        }

        // Each replace swaps every occurrence of its placeholder, and fieldTitle goes first. For a
        // template such as "{:fieldTitle:} must match {:matchingFieldTitle:}" with "Email" and
        // "Confirm email", the result is "Email must match Confirm email". A fieldTitle that
        // itself contains "{:matchingFieldTitle:}" gets replaced again in the second pass.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_confirm_fields_mismatch_message", StringRes.create_account_confirm_fields_mismatch_message)
                .replace("{:fieldTitle:}", fieldTitle)
                .replace("{:matchingFieldTitle:}", matchingFieldTitle);
    }

    public static String getCreateAccountConfirmPasswordHintText() {
        // The key suffix is "field_confirm_password_default_hint_text", longer than the method
        // name suggests, but it still equals the StringRes field name.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_field_confirm_password_default_hint_text", StringRes.create_account_field_confirm_password_default_hint_text);
    }

    public static String getCreateAccountEmailInvalidFormatMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_email_invalid_format_message", StringRes.create_account_email_invalid_format_message);
    }

    public static String getCreateAccountEmailShortMessage(int minLength) {
        // Integer.toString turns minLength into decimal digits, which replace every
        // "{:minLength:}". With 6 and the text "At least {:minLength:} characters" the result is
        // "At least 6 characters". Nothing checks the range, so 0 or -1 appear as "0" or "-1". A
        // template without the placeholder comes back unchanged.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_email_short_message", StringRes.create_account_email_short_message)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String getCreateAccountNumberInvalidMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_number_invalid_message", StringRes.create_account_number_invalid_message);
    }

    public static String getCreateAccountNumberShortMessage(int minLength) {
        // Same minLength substitution as the email message; only the key and fallback differ.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_number_short_message", StringRes.create_account_number_short_message)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String getCreateAccountPasswordShortMessage(int minLength) {
        // Same minLength substitution, for password fields.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_password_short_message", StringRes.create_account_password_short_message)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String getCreateAccountPasswordsMismatchMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_passwords_mismatch_message", StringRes.create_account_passwords_mismatch_message);
    }

    public static String getCreateAccountSubmitButtonTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_submit_button_title", StringRes.create_account_submit_button_title);
    }

    public static String getCreateAccountTextShortMessage(int minLength) {
        // Same minLength substitution, for generic text fields.
        return ClassNameHelper.getStringOrResource("SEMANTICS_create_account_text_short_message", StringRes.create_account_text_short_message)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    /* Detail attendee */

    public static String getDetailAttendeeAlertUploadImageAlertTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_attendee_alert_upload_image_alert_title", StringRes.detail_attendee_alert_upload_image_alert_title);
    }

    /* Detail event header */

    public static String getDetailEventHeaderCategories() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_event_header_categories", StringRes.detail_event_header_categories);
    }

    public static String getDetailEventShareWebsiteLink() {
        // Calls getString with no fallback.
        return ClassNameHelper.getString("SEMANTICS_detail_event_share_website_link");
    }

    public static String getDetailEventSubtitle(String type) {
        // The type is lower-cased with toLowerCase(), which uses the default locale, before it
        // goes into the key. "Session" becomes "SEMANTICS_detail_event_session_subtitle". A null
        // type throws NullPointerException before any lookup, and there is no fallback.
        return ClassNameHelper.getString("SEMANTICS_detail_event_" + type.toLowerCase() + "_subtitle");
    }

    public static String getDetailEventTitle(String type) {
        // Title counterpart of getDetailEventSubtitle with the same lower-casing, so both keys for
        // one type share the same middle segment.
        return ClassNameHelper.getString("SEMANTICS_detail_event_" + type.toLowerCase() + "_title");
    }

    public static String getDetailEventTypeHeaderSponsor() {
        // Falls back to the literal "Sponsors" rather than a resource.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_detail_event_type_header_sponsor", "Sponsors");
    }

    /* Detail share */

    public static String getDetailShareNoteEmailSubject() {
        // Calls getString with no fallback.
        return ClassNameHelper.getString("SEMANTICS_detail_share_note_email_subject");
    }

    /* Detail */

    public static String getDetailActionCall(String type) {
        // Unlike the detail-event accessors, this one puts type into the key unchanged. "speaker"
        // gives "SEMANTICS_detail_speaker_action_call", while "Speaker" gives a different key. A
        // null type becomes "SEMANTICS_detail_null_action_call" through string concatenation
        // instead of throwing. The fallback id is the same for every type.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_action_call", StringRes.detail_action_call);
    }

    public static String getDetailActionExchangeEmail(String type) {
        // Same per-type key scheme as getDetailActionCall, with one shared fallback for all types.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_action_exchange_email", StringRes.detail_action_exchange_email);
    }

    public static String getDetailActionGooglePlay(String type) {
        // Same per-type key scheme, with type not lower-cased.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_action_google_play", StringRes.detail_action_google_play);
    }

    public static String getDetailActionViewFacebook(String type) {
        // Same per-type key scheme.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_action_view_facebook", StringRes.detail_action_view_facebook);
    }

    public static String getDetailActionViewLinkedin(String type) {
        // Same per-type key scheme.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_action_view_linkedin", StringRes.detail_action_view_linkedin);
    }

    public static String getDetailActionViewTwitter(String type) {
        // Same per-type key scheme.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_action_view_twitter", StringRes.detail_action_view_twitter);
    }

    public static String getDetailActionVisitWebsite(String type) {
        // Same per-type key scheme.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_action_visit_website", StringRes.detail_action_visit_website);
    }

    public static String getDetailActionWatchVideo(String type) {
        // Same per-type key scheme.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_action_watch_video", StringRes.detail_action_watch_video);
    }

    public static String getDetailFavoriteAdd(String type) {
        // The fallback is StringRes.add_to_my_favorites, shared with getAddToMyFavorites, so a
        // type without its own key falls back to the same resource as that generic action.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_favorite_add", StringRes.add_to_my_favorites);
    }

    public static String getDetailFavoriteAdded(String type) {
        // Same per-type key scheme, with its own fallback id.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_" + type + "_favorite_added", StringRes.detail_favorite_added);
    }

    public static String getDetailSubtitleByKey(String type, String key) {
        // Type goes into the key verbatim while key is lower-cased. ("session", "Room") gives
        // "SEMANTICS_detail_session_room_subtitle". A null key throws NullPointerException,
        // whereas a null type becomes the text "null". There is no fallback.
        return ClassNameHelper.getString("SEMANTICS_detail_" + type + "_" + key.toLowerCase() + "_subtitle");
    }

    public static String getDetailTitleByKey(String type, String key) {
        // Title counterpart of getDetailSubtitleByKey with the same case handling for type and
        // key.
        return ClassNameHelper.getString("SEMANTICS_detail_" + type + "_" + key.toLowerCase() + "_title");
    }

    public static String getDetailVenueActionGetDirections() {
        // Fixed venue key, not built from a type like the other detail actions.
        return ClassNameHelper.getStringOrResource("SEMANTICS_detail_venue_action_get_directions", StringRes.detail_venue_action_get_directions);
    }

    /* Edit dialog */

    public static String getEditButton() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_edit_button", StringRes.edit_button);
    }

    public static String getEditProfileDialogTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_edit_profile_dialog_title", StringRes.edit_profile_dialog_title);
    }

    /* Empty view no results */

    public static String getEmptyViewNoResultsTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_empty_view_no_results_title", StringRes.empty_view_no_results_title);
    }

    /* Event category all */

    public static String getEventCategoryAllCellText(String defaultText) {
        // The caller chooses the fallback, so it can differ between call sites. Whatever is
        // passed, including null, is handed on unchanged.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_event_category_all_cell_text", defaultText);
    }

    /* Export email sections */

    public static String getExportEmailSectionsNotesTitle() {
        // This and the sections title below call getString with no fallback.
        return ClassNameHelper.getString("SEMANTICS_export_email_sections_notes_title");
    }

    public static String getExportEmailSectionsTitle() {
        // Calls getString with no fallback.
        return ClassNameHelper.getString("SEMANTICS_export_email_sections_title");
    }

    /* Favorite alert */

    public static String getFavoriteAlertMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorite_alert_message", StringRes.favorite_alert_message);
    }

    public static String getFavoriteAlertTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorite_alert_title", StringRes.favorite_alert_title);
    }

    /* Favorite conflict */

    public static String getFavoriteConflictAlertMessageFavorite() {
        // The favorite and unfavorite conflict messages are separate keys, so each direction can
        // be worded on its own.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorite_conflict_alert_message_favorite", StringRes.favorite_conflict_alert_message_favorite);
    }

    public static String getFavoriteConflictAlertMessageUnfavorite() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorite_conflict_alert_message_unfavorite", StringRes.favorite_conflict_alert_message_unfavorite);
    }

    /* Favorite degree */

    public static String getFavoriteDegreeTier() {
        // Falls back to the literal "Tier".
        return ClassNameHelper.getStringOrDefault("SEMANTICS_favorite_degree_tier", "Tier");
    }

    /* Favorite rank */

    public static String getFavoritedRank(Integer rank) {
        // The looked-up text is used as a String.format pattern with rank as its only argument.
        // "Rank %d" with 2 gives "Rank 2", and a null rank prints "null" under %d. A pattern with
        // two specifiers throws MissingFormatArgumentException, and %f throws
        // IllegalFormatConversionException for an Integer. Formatting uses the default locale.
        return String.format(ClassNameHelper.getStringOrResource("SEMANTICS_favorited_rank", StringRes.favorited_rank), rank);
    }

    /* Favorite vote */

    public static String getFavoriteRemoveVote() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorite_remove_vote", StringRes.favorite_remove_vote);
    }

    public static String getFavoriteVote() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorite_vote", StringRes.favorite_vote);
    }

    public static String getFavoriteVoteForThis() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorite_vote_for_this", StringRes.favorite_vote_for_this);
    }

    public static String getFavoriteVoteOption() {
        // This looks up its own key, separate from getFavoriteVote, with its own fallback
        // resource.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorite_vote_option", StringRes.favorite_vote_option);
    }

    /* Favorited */

    public static String getFavorited() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorited", StringRes.favorited);
    }

    /* Favorites Empty */

    public static String getFavoritesEmptySubtitle() {
        // The empty-favorites subtitle and title are independent lookups.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorites_empty_subtitle", StringRes.favorites_empty_subtitle);
    }

    public static String getFavoritesEmptyTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorites_empty_title", StringRes.favorites_empty_title);
    }

    /* Favorites Login */

    public static String getFavoritesLoginSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorites_login_subtitle", StringRes.favorites_login_subtitle);
    }

    public static String getFavoritesLoginTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorites_login_title", StringRes.favorites_login_title);
    }

    /* Favorites Tba Section */

    public static String getFavoritesTbaSection() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_favorites_tba_section", StringRes.favorites_tba_section);
    }

    /* Feedback Cell */

    public static String getFeedbackCellNoButton() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedback_cell_no_button", StringRes.feedback_cell_no_button);
    }

    public static String getFeedbackCellYesButton() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedback_cell_yes_button", StringRes.feedback_cell_yes_button);
    }

    /* Feedback degree label */

    public static String getFeedbackDegreeLabelHigh() {
        // The three degree labels, high, low and medium, each have their own key and resource.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedback_degree_label_high", StringRes.feedback_degree_label_high);
    }

    public static String getFeedbackDegreeLabelLow() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedback_degree_label_low", StringRes.feedback_degree_label_low);
    }

    public static String getFeedbackDegreeLabelMedium() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedback_degree_label_medium", StringRes.feedback_degree_label_medium);
    }

    /* Feedback fav syncing */

    public static String getFeedbackFavsSyncErrorMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedback_favs_sync_error_message", StringRes.feedback_favs_sync_error_message);
    }

    /* Feedback required */

    public static String getFeedbackRequiredAlertMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedback_required_alert_message", StringRes.feedback_required_alert_message);
    }

    public static String getFeedbackRequiredLegend() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedback_required_legend", StringRes.feedback_required_legend);
    }

    /* Feedback submit */

    public static String getFeedbackSubmitSuccessBody() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedback_submit_success_body", StringRes.feedback_submit_success_body);
    }

    /* Feedbacks tabs */

    public static String getFeedbacksTabCompleted() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedbacks_tab_completed", StringRes.feedbacks_tab_completed);
    }

    public static String getFeedbacksTabPending() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_feedbacks_tab_pending", StringRes.feedbacks_tab_pending);
    }

    /* Filter Screen */

    public static String getFilterScreenCategories() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_filter_screen_categories", StringRes.filter_screen_categories);
    }

    public static String getFilterScreenFilter() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_filter_screen_filter", StringRes.filter_screen_filter);
    }

    /* Game Action Scanner */

    public static String getGameActionScannerOfflineAlertMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_game_action_scanner_offline_alert_message", StringRes.game_action_scanner_offline_alert_message);
    }

    /* Game add scan */

    public static String getGameAddScanMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_game_add_scan_message", StringRes.game_add_scan_message);
    }

    /* Game intro */

    public static JSONObject getGameIntroInstructions() {
        // The only accessor here that returns an org.json JSONObject rather than a String. It goes
        // through getJsonObject with no fallback, so callers get whatever that method yields for
        // an unset key.
        return ClassNameHelper.getJsonObject("SEMANTICS_game_intro_instructions");
    }

    /* Game reward */

    public static String getGameRewardGeneralShareMsg() {
        // The fallback is an empty literal rather than a resource.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_game_reward_general_share_msg", "");
    }

    /* Generic */

    public static String getGenericErrorMsg() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_generic_error_msg", StringRes.generic_error_msg);
    }

    /* Internet connection required */

    public static String getInternetConnectionRequired() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_internet_connection_required", StringRes.internet_connection_required);
    }

    /* Interstitial skip button */

    public static String getInterstitialSkipButtonTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_interstitial_skip_button_title", StringRes.interstitial_skip_button_title);
    }

    /* Intro */

    public static String getIntroButtonNext() {
        // The resource-backed "next" label. See getButtonIntroNext for the separate key that has
        // no fallback.
        return ClassNameHelper.getStringOrResource("SEMANTICS_intro_button_next", StringRes.intro_button_next);
    }

    /* Invalid event */

    public static String getInvalidEventText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_invalid_event_text", StringRes.invalid_event_text);
    }

    /* Index Category All Cell Text */

    public static String getIndexCategoryAllCellText(String defaultMessage) {
        // Same caller-supplied-default shape as getEventCategoryAllCellText, but with an "index"
        // key instead of an "event" key.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_index_category_all_cell_text", defaultMessage);
    }

    /* Location services */

    public static String getLocationTitle() {
        // Falls back to the literal "Location".
        return ClassNameHelper.getStringOrDefault("SEMANTICS_location_title", "Location");
    }

    public static String getLocationUnavailableCheckConnection() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_location_unavailable_check_connection", StringRes.location_unavailable_check_connection);
    }

    /* Login alerts */

    public static String getLoginDialogAccountHelpText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_dialog_account_help_text", StringRes.login_dialog_account_help_text);
    }

    public static String getLoginDialogForgotPasswordText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_dialog_forgot_password_text", StringRes.login_dialog_forgot_password_text);
    }

    public static String getLoginDialogFailureDialogMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_dialog_failure_dialog_message", StringRes.login_dialog_failure_dialog_message);
    }

    public static String getLoginDialogSignUpText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_dialog_sign_up_text", StringRes.login_dialog_sign_up_text);
    }

    public static String getLoginDialogSupportText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_dialog_support_text", StringRes.login_dialog_support_text);
    }

    /* Login errors */

    public static String getLoginErrorGenericMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_error_generic_message", StringRes.login_error_generic_message);
    }

    public static String getLoginErrorMandatoryPassword() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_error_mandatory_password", StringRes.login_error_mandatory_password);
    }

    public static String getLoginErrorMandatoryUsername() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_error_mandatory_username", StringRes.login_error_mandatory_username);
    }

    /* Login inputs */

    public static String getLoginHintPassword() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_hint_password", StringRes.login_hint_password);
    }

    public static String getLoginHintUsername() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_hint_username", StringRes.login_hint_username);
    }

    /* Login instructions */

    public static String getLoginInfoInstructions() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_info_instructions", StringRes.login_info_instructions);
    }

    public static String getLoginSubtitleInfoInstructions() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_subtitle_info_instructions", StringRes.login_subtitle_info_instructions);
    }

    /* Login method scanner */

    public static String getLoginMethodScanner() {
        // Falls back to the literal "Scanner".
        return ClassNameHelper.getStringOrDefault("SEMANTICS_login_method_scanner", "Scanner");
    }

    /* Login scanner manual */

    public static String getLoginScannerManual() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_scanner_manual", StringRes.login_scanner_manual);
    }

    /* Login */

    public static String getLoginPromptSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_prompt_subtitle", StringRes.login_prompt_subtitle);
    }

    public static String getLoginPromptTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_prompt_title", StringRes.login_prompt_title);
    }

    public static String getLoginTitle() {
        // StringRes.login_title is also the fallback for getMyProfileLoginTitle.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_title", StringRes.login_title);
    }

    /* Logout */

    public static String getLogoutSwitchEvents() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_logout_switch_events", StringRes.logout_switch_events);
    }

    /* Map Install */

    public static String getMapDownloadText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_map_download_text", StringRes.map_download_text);
    }

    public static String getMapInstallText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_map_install_text", StringRes.map_install_text);
    }

    /* Map Overlay */

    public static String getMapOverlayUnavailableToast() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_map_overlay_unavailable_toast", StringRes.map_overlay_unavailable_toast);
    }

    /* Map Region */

    public static String getMapRegionButtonNameMultipleMaps() {
        // The key is spelled "mapregion" with no underscore, unlike "map_region" in the
        // select-button key below. There is no fallback.
        return ClassNameHelper.getString("SEMANTICS_mapregion_button_name_multiple_maps");
    }

    public static String getMapRegionSelectButtonTitle() {
        // Java evaluates getMapRegionButtonNameMultipleMaps() before getStringOrDefault runs, so
        // that second lookup happens on every call, even when this key is set. The chain is: this
        // key, else the multiple-maps key's value.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_map_region_select_button_title", getMapRegionButtonNameMultipleMaps());
    }

    /* Maps / Floorplans List */

    public static String getMapsFloorplansList() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_maps_floorplans_list", StringRes.maps_floorplans_list);
    }

    /* Media Player error */

    public static String getMediaPlayerError() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_media_player_error", StringRes.media_player_error);
    }

    /* My profile logged in */

    public static String getMyProfileLoggedInTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_my_profile_logged_in_title", StringRes.my_profile_logged_in_title);
    }

    /* My profile login */

    public static String getMyProfileLoginSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_my_profile_login_subtitle", StringRes.my_profile_login_subtitle);
    }

    public static String getMyProfileLoginTitle() {
        // Shares the StringRes.login_title fallback with getLoginTitle but reads its own profile
        // key.
        return ClassNameHelper.getStringOrResource("SEMANTICS_my_profile_login_title", StringRes.login_title);
    }

    /* My profile roles tile */

    public static String getMyProfileRolesTileTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_my_profile_roles_tile_title", StringRes.my_profile_roles_tile_title);
    }

    /* My profile view web profile */

    public static String getMyProfileViewWebprofile() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_my_profile_view_webprofile", StringRes.my_profile_view_webprofile);
    }

    /* No permission */

    public static String getNoPermissionAttendeeList() {
        // Uses the same fallback id as getAttendeesPermissionViewSubtitle under a different key.
        return ClassNameHelper.getStringOrResource("SEMANTICS_no_permission_attendee_list", StringRes.no_permission_attendee_list);
    }

    /* Not favoritable */

    public static String getNotFavoritable() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_not_favoritable", StringRes.not_favoritable);
    }

    /* Not favorited */

    public static String getNotFavorited() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_not_favorited", StringRes.not_favorited);
    }

    /* Not registered */

    public static String getNotRegistered() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_not_registered", StringRes.not_registered);
    }

    /* Notes */

    public static String getNotesEmptySubtitle() {
        // The notes empty-state strings and the edit and export labels below each use a matching
        // StringRes fallback.
        return ClassNameHelper.getStringOrResource("SEMANTICS_notes_empty_subtitle", StringRes.notes_empty_subtitle);
    }

    public static String getNotesEmptyTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_notes_empty_title", StringRes.notes_empty_title);
    }

    public static String getNotesEditExportButtonTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_notes_edit_export_button_title", StringRes.notes_edit_export_button_title);
    }

    public static String getNotesEditPlaceholderText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_notes_edit_placeholder_text", StringRes.notes_edit_placeholder_text);
    }

    public static String getNotesFooterExportButton() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_notes_footer_export_button", StringRes.notes_footer_export_button);
    }

    /* Opted Out Attendee */

    public static String getOptedOutAttendeeName() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_opted_out_attendee_name", StringRes.opted_out_attendee_name);
    }

    /* Past event */

    public static String getPastEventInactiveText() {
        // The inactive text falls back to an empty literal while the title below falls back to a
        // resource, so the pair mixes fallback kinds.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_past_event_inactive_text", "");
    }

    public static String getPastEventInactiveTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_past_event_inactive_title", StringRes.past_event_inactive_title);
    }

    /* Qr Alert View Controller */
    public static String getQrAlertViewControllerInstructions() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_qr_alert_view_controller_instructions", StringRes.qr_alert_view_controller_instructions);
    }

    /* Qr Code scanner */

    public static String getQrCodeScannerInstructionalTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_qr_code_scanner_instructional_title", StringRes.qr_code_scanner_instructional_title);
    }

    /* Rate this app */

    public static String getRateThisApp() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_rate_this_app", StringRes.rate_this_app);
    }

    /* Register */

    public static String getRegister() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_register", StringRes.register);
    }

    public static String getRegistered() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registered", StringRes.registered);
    }

    public static String getRegistrationClosed() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_closed", StringRes.registration_closed);
    }

    public static String getRegistrationConflictAffirmativeButtonTitle() {
        // StringRes.registration_conflict_affirmative_button_title is reused as the fallback by
        // the multiple-conflict affirmative button below.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_affirmative_button_title", StringRes.registration_conflict_affirmative_button_title);
    }

    public static String getRegistrationConflictAlertMessageRegister() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_alert_message_register", StringRes.registration_conflict_alert_message_register);
    }

    public static String getRegistrationConflictAlertMessageUnregister() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_alert_message_unregister", StringRes.registration_conflict_alert_message_unregister);
    }

    public static String getRegistrationConflictAlertTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_alert_title", StringRes.registration_conflict_alert_title);
    }

    public static String getRegistrationConflictMultipleAlertAffirmativeButtonTitle() {
        // Its own key, but its fallback id is the single-conflict affirmative title, so both
        // buttons default to the same text.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_multiple_alert_affirmative_button_title", StringRes.registration_conflict_affirmative_button_title);
    }

    public static String getRegistrationConflictMultipleAlertMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_multiple_alert_message", StringRes.registration_conflict_multiple_alert_message);
    }

    public static String getRegistrationConflictMultipleAlertNegativeButtonTitle() {
        // The fallback is the platform resource android.R.string.cancel rather than an app
        // StringRes id. getRegistrationConflictNegativeButtonTitle uses the same one.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_multiple_alert_negative_button_title", android.R.string.cancel);
    }

    public static String getRegistrationConflictMultipleAlertTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_multiple_alert_title", StringRes.registration_conflict_multiple_alert_title);
    }

    public static String getRegistrationConflictNegativeButtonTitle() {
        // Also falls back to android.R.string.cancel.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_negative_button_title", android.R.string.cancel);
    }

    public static String getRegistrationConflictRegistrationInProgressAlertMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_registration_in_progress_alert_message", StringRes.registration_conflict_registration_in_progress_alert_message);
    }

    public static String getRegistrationConflictRemovalError() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_conflict_removal_error", StringRes.registration_conflict_removal_error);
    }

    public static String getRegistrationRestrictionMessage() {
        // Falls back to a fixed English sentence passed as a literal, not a resource id.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_registration_restriction_message", "Please register for this session via the website.");
    }

    public static String getRegistrationPending() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_pending", StringRes.registration_pending);
    }

    public static String getRegistrationUnauthorizedMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_registration_unauthorized_message", StringRes.registration_unauthorized_message);
    }

    /* Remove from favorite */

    public static String getRemoveFromMyFavorites() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_remove_from_my_favorites", StringRes.remove_from_my_favorites);
    }

    /* Rooted device */

    public static String getRootedButtonClose() {
        // The rooted-device close button, message and title are three separate resource-backed
        // lookups.
        return ClassNameHelper.getStringOrResource("SEMANTICS_rooted_button_close", StringRes.rooted_button_close);
    }

    public static String getRootedMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_rooted_message", StringRes.rooted_message);
    }

    public static String getRootedTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_rooted_title", StringRes.rooted_title);
    }

    /* Screen Header */

    public static String getSearchEventHeaderM() {

        // The key keeps its capital "M" because nothing lower-cases it. The fallback is an empty
        // literal.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_search_event_header_M", "");
    }

    public static String getSearchIndexHeaderM() {

        // Same shape as the event header: capital-"M" key and an empty-literal fallback.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_search_index_header_M", "");
    }

    public static String getSearchVenueHeaderM() {

        // The venue header calls getString with no fallback, unlike the event and index headers
        // above.
        return ClassNameHelper.getString("SEMANTICS_search_venue_header_M");
    }

    /* Search Placeholders */

    public static String getSearchEmptyEventSubtitle() {
        // This subtitle and the title below are the base values that six search-empty accessors
        // further down use as defaults.
        return ClassNameHelper.getStringOrResource("SEMANTICS_search_empty_event_subtitle", StringRes.search_empty_event_subtitle);
    }

    public static String getSearchEmptyEventTitle() {
        // Base title that the attendee, event-type and venue title variants fall back to.
        return ClassNameHelper.getStringOrResource("SEMANTICS_search_empty_event_title", StringRes.search_empty_event_title);
    }

    public static String getSearchEmptyAttendeeSubtitle() {
        // getSearchEmptyEventSubtitle() runs first and its result becomes the default. The chain
        // is: attendee key, else event key, else StringRes.search_empty_event_subtitle, with two
        // lookups on every call.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_search_empty_attendee_subtitle", getSearchEmptyEventSubtitle());
    }

    public static String getSearchEmptyAttendeeTitle() {
        // Same chaining, through getSearchEmptyEventTitle.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_search_empty_attendee_title", getSearchEmptyEventTitle());
    }

    public static String getSearchEmptyEventTypeSubtitle() {
        // Same chaining for event types, through the event subtitle.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_search_empty_event_type_subtitle", getSearchEmptyEventSubtitle());
    }

    public static String getSearchEmptyEventTypeTitle() {
        // Same chaining for event types, through the event title.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_search_empty_event_type_title", getSearchEmptyEventTitle());
    }

    public static String getSearchEmptyVenueSubtitle() {
        // Same chaining for venues, through the event subtitle.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_search_empty_venue_subtitle", getSearchEmptyEventSubtitle());
    }

    public static String getSearchEmptyVenueTitle() {
        // Same chaining for venues, through the event title.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_search_empty_venue_title", getSearchEmptyEventTitle());
    }

    public static String getSearchPlaceholder() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_search_placeholder", StringRes.search_placeholder);
    }

    /* Section */

    public static String getSectionAddTagButton() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_section_add_tag_button", StringRes.section_add_tag_button);
    }

    public static String getSectionAddTagDescription() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_section_add_tag_description", StringRes.section_add_tag_description);
    }

    public static String getSectionEditTags() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_section_edit_tags", StringRes.section_edit_tags);
    }

    /* Session Live Polls */

    public static String getSessionLivePollsLoginTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_session_live_polls_login_title", StringRes.session_live_polls_login_title);
    }

    /* Session Live Stream */

    public static String getSessionLiveStreamComposerPost() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_session_live_stream_composer_post", StringRes.session_live_stream_composer_post);
    }

    public static String getSessionLiveStreamLoginTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_session_live_stream_login_title", StringRes.session_live_stream_login_title);
    }

    public static String getSessionLiveStreamNotOpenedYetTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_session_live_stream_not_opened_yet_title", StringRes.session_live_stream_not_opened_yet_title);
    }

    public static String getSessionLiveStreamPermission() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_session_live_stream_permission", StringRes.session_live_stream_permission);
    }

    /* Settings analytics */

    public static String getSettingsAnalyticsOptinTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_analytics_optin_title", StringRes.settings_analytics_optin_title);
    }

    public static String getSettingsAnalyticsSectionTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_analytics_section_title", StringRes.settings_analytics_section_title);
    }

    public static String getSettingsAnalyticsUserTrackingOptinTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_analytics_user_tracking_optin_title", StringRes.settings_analytics_user_tracking_optin_title);
    }

    /* Settings attendee */

    public static String getSettingsAttendeeOptin() {
        // The attendee opt-in, subtitle and opt-out labels are independent keys, each with a
        // matching resource.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_attendee_optin", StringRes.settings_attendee_optin);
    }

    public static String getSettingsAttendeeOptinSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_attendee_optin_subtitle", StringRes.settings_attendee_optin_subtitle);
    }

    public static String getSettingsAttendeeOptout() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_attendee_optout", StringRes.settings_attendee_optout);
    }

    public static String getSettingsAttendeeSectionSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_attendee_section_subtitle", StringRes.settings_attendee_section_subtitle);
    }

    public static String getSettingsAttendeeSectionTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_attendee_section_title", StringRes.settings_attendee_section_title);
    }

    /* Settings Beacons */

    public static String getSettingsBeacons() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_beacons", StringRes.settings_beacons);
    }

    public static String getSettingsBeaconsSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_beacons_subtitle", StringRes.settings_beacons_subtitle);
    }

    /* Settings direct message */

    public static String getSettingsDirectMessageOptin() {
        // Same opt-in, subtitle and opt-out trio as the attendee settings, for direct messages.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_direct_message_optin", StringRes.settings_direct_message_optin);
    }

    public static String getSettingsDirectMessageOptinSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_direct_message_optin_subtitle", StringRes.settings_direct_message_optin_subtitle);
    }

    public static String getSettingsDirectMessageOptout() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_direct_message_optout", StringRes.settings_direct_message_optout);
    }

    /* Settings email */

    public static String getSettingsEmailOptin() {
        // Same trio for email settings.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_email_optin", StringRes.settings_email_optin);
    }

    public static String getSettingsEmailOptinSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_email_optin_subtitle", StringRes.settings_email_optin_subtitle);
    }

    public static String getSettingsEmailOptout() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_email_optout", StringRes.settings_email_optout);
    }

    /* Settings hybrid */

    public static String getSettingsHybridAtHomeText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_hybrid_at_home_text", StringRes.settings_hybrid_at_home_text);
    }

    public static String getSettingsHybridInPersonText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_hybrid_in_person_text", StringRes.settings_hybrid_in_person_text);
    }

    public static String getSettingsHybridSectionTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_hybrid_section_title", StringRes.settings_hybrid_section_title);
    }

    /* Settings notification */

    public static String getSettingsNotificationSectionSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_notification_section_subtitle", StringRes.settings_notification_section_subtitle);
    }

    public static String getSettingsNotificationSectionTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_notification_section_title", StringRes.settings_notification_section_title);
    }

    /* Settings push */

    public static String getSettingsPushLocation() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_push_location", StringRes.settings_push_location);
    }

    public static String getSettingsPushLocationSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_push_location_subtitle", StringRes.settings_push_location_subtitle);
    }

    public static String getSettingsPushOptin() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_push_optin", StringRes.settings_push_optin);
    }

    public static String getSettingsPushOptinSubtitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_push_optin_subtitle", StringRes.settings_push_optin_subtitle);
    }

    /* Settings terms */

    public static String getSettingsTermsConditionsText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_settings_terms_conditions_text", StringRes.settings_terms_conditions_text);
    }

    /* Stream */

    public static String getStreamAnonymousName() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_stream_anonymous_name", StringRes.stream_anonymous_name);
    }

    public static String getStreamModeratorName() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_stream_moderator_name", StringRes.stream_moderator_name);
    }

    /* Sync favoritable */

    public static String getSyncFavoritableAlertMessage() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_sync_favoritable_alert_message", StringRes.sync_favoritable_alert_message);
    }

    /* Tag selection */

    public static String getTagSelectionSearchPlaceholderText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_tag_selection_search_placeholder_text", StringRes.tag_selection_search_placeholder_text);
    }

    /* Title list */

    public static String getTitleListFavoritesAttendee() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_title_list_favorites_attendee", StringRes.title_list_favorites_attendee);
    }

    public static String getTitleListFeedback() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_title_list_feedback", StringRes.title_list_feedback);
    }

    /* Upcoming events */

    public static String getUpcomingEventInactiveText() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_upcoming_event_inactive_text", StringRes.upcoming_event_inactive_text);
    }

    public static String getUpcomingEventInactiveTitle() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_upcoming_event_inactive_title", StringRes.upcoming_event_inactive_title);
    }

    /* Venue name fallback */

    public static String getVenueNameFallback() {
        // Follows the same key and StringRes naming as its neighbours.
        return ClassNameHelper.getStringOrResource("SEMANTICS_venue_name_fallback", StringRes.venue_name_fallback);
    }

    /* Voting */

    public static String getVotingAlreadyVoted() {
        // Falls back to a fixed English sentence literal rather than a resource.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_voting_already_voted", "You already voted in this category, please unselect your vote before.");
    }

    /* The group of events that no category link groups */

    public static String defaultGroupName() {
        // Unlike the other accessors, this method has no "get" prefix. It falls back to the
        // literal "Other".
        return ClassNameHelper.getStringOrDefault("SEMANTICS_default_group_name", "Other");
    }

    public static String getVotedButtonText() {
        // The key suffix "voting_voted" does not mirror the method name, so search for the key
        // string itself when tracing where this text comes from.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_voting_voted", "Voted");
    }

    public static String getVotingHeaderText() {
        // Falls back to the literal "Voting", under the key "SEMANTICS_voting_header".
        return ClassNameHelper.getStringOrDefault("SEMANTICS_voting_header", "Voting");
    }

    /* Attendee list empty states */

    public static String getLoginRequiredTitle() {
        // The key is lower-case while the fallback field StringRes.LOGIN_REQUIRED_TITLE is
        // upper-case, so they do not share a spelling as most pairs here do.
        return ClassNameHelper.getStringOrResource("SEMANTICS_login_required_title", StringRes.LOGIN_REQUIRED_TITLE);
    }

    public static String getLoginPendingTitle() {
        // Unlike the login-required title above, this falls back to a literal, not a resource.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_login_pending_title", "Login pending");
    }

    public static String getAttendeeListDisabledTitle() {
        // Falls back to a literal title rather than a resource.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_attendee_list_disabled_title", "Attendee list disabled");
    }

    public static String getOptInRequiredTitle() {
        // Falls back to a literal title rather than a resource.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_opt_in_required_title", "Opt-in required");
    }

    public static String getAttendeeListMessage() {
        // Falls back to an empty literal.
        return ClassNameHelper.getStringOrDefault("SEMANTICS_attendee_list_message", "");
    }

    public static String getSubmitLabel() {
        // The key "submit_label" falls back to StringRes.send, whose name does not match the key.
        return ClassNameHelper.getStringOrResource("SEMANTICS_submit_label", StringRes.send);
    }
}
