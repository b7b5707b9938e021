package feature.today.ui

import app.res2.ClassNameHelper
import app.res2.requireString
import app.schedule.ResourceStrings
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.concurrent.TimeUnit

/**
 * The configuration for various items related to TODAY.
 */
open class TodayConfig {

    /**
     * The refresh interval, as a duration and its unit.
     */
    open val refreshInterval: Pair<Int, TimeUnit>
        get() = Pair(1, TimeUnit.HOURS)

    /**
     * Returns the base url of the today service.
     */
    open val baseUrl: HttpUrl
        get() {
            // The today service url wins when present; otherwise the sponsorship url is used,
            // falling back to a built-in default.
            val url = ClassNameHelper.getString("CONFIG_today_service_base_url")
                ?: requireString(
                    "CONFIG_sponsorship_service_base_url",
                    ResourceStrings.defaultSponsorshipBaseUrl
                )
            // toHttpUrl throws IllegalArgumentException if the configured string is not a valid
            // http or https url.
            return url.toHttpUrl()
        }
}
