/*
 * Exposes two terms-and-conditions link settings, a URL string and an enabled flag, each read
 * under a CONFIG_-prefixed key.
 */
package app.contactme

import app.res2.requireString
import app.res2.ClassNameHelper
import app.res.RegistrationFailure

class ContactMeConfig {
    fun getTermsUrl(): String {
        return requireString(
            "CONFIG_" + "contact_me_more_details_enable_terms_and_conditions_link_url",
            RegistrationFailure.termsUrl,
        )
    }

    fun isTermsLinkEnabled(): Boolean {
        // The Boolean lookup goes through ClassNameHelper with false as the second argument.
        return ClassNameHelper.getBoolean(
            "CONFIG_" + "contact_me_more_details_enable_terms_and_conditions_link_enabled",
            false,
        )
    }
}
