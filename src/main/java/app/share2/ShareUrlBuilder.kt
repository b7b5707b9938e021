/*
 * Reads share settings from config and builds the fallback share link.
 */
package app.share2

import android.net.Uri
import app.sharing.Venue2
import app.res2.ClassNameHelper

open class ShareUrlBuilder {

    open fun isSharePreviewEnabled(): Boolean = ClassNameHelper.getBoolean("CONFIG_share_preview_enabled", false)

    open fun shouldShareImageWithText(): Boolean = ClassNameHelper.getBoolean("CONFIG_session_share_image_with_text", true)

    /**
     * Appends event, url_scheme and session_id to the configured base URL, or to
     * Venue2.DEFAULT_FALLBACK_BASE_URL; Uri.Builder encodes the values, so a serial "a b" becomes
     * session_id=a%20b.
     */
    open fun buildFallbackUrl(eventCode: String, scheme: String, serial: String): String {
        return Uri.parse(
            ClassNameHelper.getStringOrDefault("CONFIG_session_share_fallback_base_url", Venue2.DEFAULT_FALLBACK_BASE_URL)
        ).buildUpon()
            .appendQueryParameter("event", eventCode)
            .appendQueryParameter("url_scheme", scheme)
            .appendQueryParameter("session_id", serial)
            .build()
            .toString()
    }
}
