package app.res;

import com.selbero.azimov.R;

/**
 * The contact-me screen's texts and terms address (ContactMeStrings, ContactMeConfig), the values
 * their settings fall back to: each field hands on R's id. Also how a table's flag column reads as
 * a boolean (FeedbackQuestion's required).
 */
public final class RegistrationFailure {
    public static final int alertButton = R.string.contact_me_error_alert_button;
    public static final int cancelAlertButtonCancel = R.string.contact_me_cancel_alert_button_cancel;
    public static final int cancelAlertButtonDeleteDraft = R.string.contact_me_cancel_alert_button_delete_draft;
    public static final int cancelAlertMessage = R.string.contact_me_cancel_alert_message;
    public static final int cancelAlertTitle = R.string.contact_me_cancel_alert_title;
    public static final int displayButtonText = R.string.contact_me_details_display_button_text;
    public static final int displaySubmittedText = R.string.contact_me_details_display_submitted_text;
    public static final int errorAlertMessage = R.string.contact_me_error_alert_message;
    public static final int errorAlertTitle = R.string.contact_me_error_alert_title;
    public static final int moreDetailsHeader = R.string.contact_me_more_details_header;
    public static final int moreDetailsHint = R.string.contact_me_more_details_hint_text;
    public static final int noInternetAlertMessage = R.string.contact_me_no_internet_alert_message;
    public static final int noInternetAlertTitle = R.string.contact_me_no_internet_alert_title;
    public static final int submitButtonText = R.string.contact_me_submit_button_text;
    public static final int successIndicator = R.string.contact_me_more_details_success_indicator;
    public static final int termsLinkButtonText = R.string.contact_me_more_details_enable_terms_and_conditions_link_button_text;
    public static final int termsOfService = R.string.contact_me_terms_of_service;
    public static final int termsUrl = R.string.contact_me_more_details_enable_terms_and_conditions_link_url;
    public static final int viewTitle = R.string.contact_me_view_title;

    /** "1" and "true" (any case) are true, other text false; no text is the default. */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        return "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
    }
}
