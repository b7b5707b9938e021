package app.sponsorship

import app.res2.requireString

/**
 * Reads the sponsorship service base URL from the config.
 */
class ConfigSponsorshipBaseUrl: BaseUrlProvider {

    override fun getBaseUrl(): String {
        // Falls back to an empty string when the config key is absent.
        return requireString("CONFIG_sponsorship_service_base_url", "")
    }

}
