/*
 * Reads each proxy setting from ClassNameHelper on every access, so nothing is cached here.
 * Feature flags go through flag, which adds the "CONFIG_proxy_" prefix and defaults to false.
 * User-facing texts go through text, which looks up a "SEMANTICS_proxy_" value and falls back to a
 * string resource. The members are open, so a subclass can override single settings.
 */
package config

import app.res2.ClassNameHelper
import com.selbero.azimov.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Settings of the proxy services (registration, favourites sync, meetings, recommendations), read
 * from the app's "CONFIG_" and "SEMANTICS_" values on every call.
 */
open class FavoritesConfig {
    /**
     * The base URL defaults to empty, while the API path defaults to "proxy".
     */
    open val baseUrl: String get() = ClassNameHelper.getStringValue("CONFIG_proxy_base_url", "")
    open val apiPath: String get() = ClassNameHelper.getStringValue("CONFIG_proxy_api_path", "proxy")
    /**
     * Read without a default, hence nullable.
     */
    open val version: String? get() = ClassNameHelper.getString("CONFIG_proxy_api_version")
    open val eventCode: String? get() = ClassNameHelper.getString("CONFIG_proxy_event_code")

    open fun isProxyRegistrationEnabled(): Boolean = flag("registration_enabled")
    open fun isFavoriteSyncEnabled(): Boolean = flag("favorite_sync_enabled")
    open fun isProxyMeetingsEnabled(): Boolean = flag("meetings_enabled")
    open fun isProxyMeetingsPTEnabled(): Boolean = flag("meetings_pt_enabled")
    open fun isProxyMeetingDetailEnabled(): Boolean = flag("meeting_detail_enabled")
    open fun isOnlyConnectionsEnabled(): Boolean = flag("only_connections_enabled")
    open fun dropswapEnabled(): Boolean = flag("dropswap_enabled")
    /**
     * Unlike the flags read through flag, this setting defaults to true.
     */
    open fun syncFavoritesWithEB(): Boolean = ClassNameHelper.getBoolean("CONFIG_proxy_sync_favorites_with_eb", true)
    open val isActiveFavoritesOnly: Boolean get() = flag("active_favorites_only")
    /**
     * When the setting is not configured, the default is a one-element array holding "e".
     */
    open val syncTypes: JSONArray get() = ClassNameHelper.getJsonArrayOrDefault("CONFIG_proxy_sync_types", "[\"e\"]")
    /**
     * Read with no default given.
     */
    open fun typeOrder(): JSONArray = ClassNameHelper.getJsonArray("CONFIG_proxy_type_order")
    open fun surveysCountEnabled(): Boolean = flag("surveys_count_enabled")
    /**
     * The refresh interval is in seconds and defaults to 60.
     */
    open fun unreadMessageCountSecondsRefresh(): Int = ClassNameHelper.getInt("CONFIG_proxy_unread_count_seconds_refresh", 60)

    /** Messages by the proxy's error code, e.g. {"409": "..."}; null when none are set. */
    open fun errorMessages(): JSONObject? = ClassNameHelper.getJsonObjectOrDefault("CONFIG_proxy_error_messages", null)
    /**
     * Falls back to the general error messages map, which is read on every call, even when the
     * registration-specific value is set, because it is evaluated as the argument.
     */
    open fun registrationErrorMessages(): JSONObject? = ClassNameHelper.getJsonObjectOrDefault("CONFIG_proxy_registration_error_messages", errorMessages())
    /** Meeting statuses shown by their lowercase key, e.g. {"accepted": "Accepted"}. */
    open fun statusMappings(): JSONObject? = ClassNameHelper.getJsonObjectOrDefault("CONFIG_proxy_meeting_status_mappings", null)
    /**
     * A resource name, with an empty string when none is set.
     */
    open fun defaultImageResName(): String = ClassNameHelper.getStringValue("CONFIG_proxy_meeting_default_image", "")

    /**
     * Each text below reads "SEMANTICS_proxy_" plus its key; for example, this one reads
     * "SEMANTICS_proxy_error_message" and falls back to proxy_error_message.
     */
    open fun getDefaultErrorMessage(): String = text("error_message", R.string.proxy_error_message)
    open fun alertTitle(): String = text("alert_title", R.string.proxy_alert_title)
    open fun alertButtonText(): String = text("alert_button", R.string.proxy_alert_button)
    open fun registrationSuccessMessage(): String = text("registration_success", R.string.proxy_registration_success)
    open fun registrationWaitlistMessage(): String = text("registration_waitlist", R.string.proxy_registration_waitlist)
    open fun registrationCancelMessage(): String = text("registration_cancel", R.string.proxy_registration_cancel)
    open fun registrationFailureMessage(): String = text("registration_failure", R.string.proxy_registration_failure)
    open fun registrationPopupMessage(): String = text("registration_popup_message", R.string.proxy_registration_popup_message)
    open fun registrationPopupPositiveButton(): String = text("registration_popup_positive", R.string.proxy_registration_popup_positive)
    open fun registrationPopupNegativeButton(): String = text("registration_popup_negative", R.string.proxy_registration_popup_negative)
    open fun statusPrefix(): String = text("meeting_status_label", R.string.proxy_meeting_status_label)
    open fun organizerLabel(): String = text("meeting_organizer_label", R.string.proxy_meeting_organizer_label)
    open fun participantsLabel(): String = text("meeting_participants_label", R.string.proxy_meeting_participants_label)

    /**
     * Example: flag("meetings_enabled") reads "CONFIG_proxy_meetings_enabled" and gives false when
     * the value is unset.
     */
    private fun flag(name: String): Boolean = ClassNameHelper.getBoolean("CONFIG_proxy_$name", false)

    private fun text(name: String, fallback: Int): String = ClassNameHelper.getStringResDefault("SEMANTICS_proxy_$name", fallback)
}
