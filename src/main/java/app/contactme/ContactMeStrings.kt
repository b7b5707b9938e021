/*
 * Supplies the user-facing texts of the contact-me screen: its title, cancel, error and
 * no-internet alerts, submit and details buttons, success indicator, terms text, and the
 * more-details header and hint. Every getter is stateless. Each builds its key by putting
 * SEMANTICS_ before a fixed name, then hands that key and a matching RegistrationFailure value to
 * requireString. Callers may therefore use any instance, in any order.
 */
package app.contactme

import app.res2.requireString
import app.res.RegistrationFailure

/**
 * Holds no fields, so nothing is cached between calls; each getter repeats its lookup.
 */
class ContactMeStrings {
    fun getCancelAlertCancel(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_cancel_alert_button_cancel",
            RegistrationFailure.cancelAlertButtonCancel,
        )
    }

    /**
     * The key ends in delete_draft; this sits alongside getCancelAlertCancel as the cancel alert's
     * other button text.
     */
    fun getCancelAlertDeleteDraft(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_cancel_alert_button_delete_draft",
            RegistrationFailure.cancelAlertButtonDeleteDraft,
        )
    }

    fun getCancelAlertMessage(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_cancel_alert_message",
            RegistrationFailure.cancelAlertMessage,
        )
    }

    fun getCancelAlertTitle(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_cancel_alert_title",
            RegistrationFailure.cancelAlertTitle,
        )
    }

    /**
     * There are two display texts: this submitted text and getDisplayButtonText further down, both
     * under contact_me_details_display_ keys.
     */
    fun getDisplaySubmittedText(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_details_display_submitted_text",
            RegistrationFailure.displaySubmittedText,
        )
    }

    fun getViewTitle(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_view_title",
            RegistrationFailure.viewTitle,
        )
    }

    /**
     * Shares RegistrationFailure.alertButton with getNoInternetAlertButton; only the key differs,
     * error versus no-internet.
     */
    fun getErrorAlertButton(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_error_alert_button",
            RegistrationFailure.alertButton,
        )
    }

    fun getErrorAlertMessage(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_error_alert_message",
            RegistrationFailure.errorAlertMessage,
        )
    }

    fun getErrorAlertTitle(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_error_alert_title",
            RegistrationFailure.errorAlertTitle,
        )
    }

    /**
     * Takes the same second argument as getErrorAlertButton, so both alert buttons pair with one
     * RegistrationFailure value under distinct keys.
     */
    fun getNoInternetAlertButton(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_no_internet_alert_button",
            RegistrationFailure.alertButton,
        )
    }

    fun getNoInternetAlertMessage(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_no_internet_alert_message",
            RegistrationFailure.noInternetAlertMessage,
        )
    }

    fun getNoInternetAlertTitle(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_no_internet_alert_title",
            RegistrationFailure.noInternetAlertTitle,
        )
    }

    fun getDisplayButtonText(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_details_display_button_text",
            RegistrationFailure.displayButtonText,
        )
    }

    fun getSubmitButtonText(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_submit_button_text",
            RegistrationFailure.submitButtonText,
        )
    }

    fun getSuccessIndicator(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_more_details_success_indicator",
            RegistrationFailure.successIndicator,
        )
    }

    /**
     * ContactMeConfig uses the contact_me_more_details_enable_terms_and_conditions_link_ name with
     * url and enabled endings under CONFIG_; this is the button_text ending under SEMANTICS_.
     */
    fun getTermsLinkButtonText(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_more_details_enable_terms_and_conditions_link_button_text",
            RegistrationFailure.termsLinkButtonText,
        )
    }

    /**
     * This is separate from the link button text: its key, contact_me_terms_of_service, has no
     * more_details or link part.
     */
    fun getTermsOfService(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_terms_of_service",
            RegistrationFailure.termsOfService,
        )
    }

    fun getMoreDetailsHeader(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_more_details_header",
            RegistrationFailure.moreDetailsHeader,
        )
    }

    /**
     * Pairs with getMoreDetailsHeader above; both use contact_me_more_details_ keys.
     */
    fun getMoreDetailsHint(): String {
        return requireString(
            "SEMANTICS_" + "contact_me_more_details_hint_text",
            RegistrationFailure.moreDetailsHint,
        )
    }
}
