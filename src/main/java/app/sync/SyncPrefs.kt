/*
 * Static access to user and sync preferences that routes each key to one of three stores: a
 * PreferenceRegistry event store for listed sync keys while an event code is known, a per-event
 * PreferencesStore when multi-profile or multi-account mode is on, or the global preferences.
 * Typed reads and writes dispatch on the runtime type of the value, and user data lives as one
 * JSON object under "Sync_user_data". resetSyncState clears account data while carrying the
 * onboarding and terms-of-service flags across the wipe.
 */
package app.sync

import android.text.TextUtils
import app.config.AppConfig
import app.crypto.store.PreferenceRegistry
import app.ui.details.PreferenceStore
import app.util.AppLog
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.Controller
import com.selbero.azimov.model.GlobalPreferences
import com.selbero.azimov.model.PreferencesStore
import org.json.JSONException
import org.json.JSONObject

/**
 * @brief Class to save the <K, V> pair to the shared preferences file
 */
internal class SyncPrefs {

    companion object {
        // All saved data related to logged in user.
        private val syncKeys = listOf("external_username", "external_password", "external_user_first_name",
            "external_user_last_name",
            "external_user_profile_email", "Sync_username", "Sync_password", "Sync_user_data", "Sync_user_full_data")

        /**
         * Gets the event code for the currently active event.
         */
        private val eventId: String
            get() {
                // The model or its app info may be missing; either case, or a missing event code,
                // yields an empty id.
                val appInfo = CoreModel.getInstance()?.getComponent(AppInfoProvider::class.java)
                return appInfo?.appInfo?.eventCode ?: ""
            }

        /**
         * Gets the [PreferenceStore] instance for the currently active user and event.
         *
         * @param userDataKey The key which indicates what the user data is being stored for.
         */
        private fun getPrefsFor(userDataKey: String?): PreferenceStore {
            // Checks run in order: a listed key with an event code gets the registry event store;
            // otherwise an event code plus either multi-context flag gets that event's
            // PreferencesStore; everything else gets the global preferences. E.g. "Sync_password"
            // during an event uses the registry store.
            val context = Controller.getAppContext()

            // Determine what event this user data is being stored for
            val eventId = this.eventId

            // For event-based sync data, the prefs are explicitly event-based
            if (userDataKey != null && syncKeys.contains(userDataKey) && eventId.isNotEmpty()) {
                // Provide the event data store for this key
                val pr = PreferenceRegistry(context)
                return pr.getEventStore(eventId)
            }

            // Provide the event store based on whether or not multi-accounts/profiles are in use
            val isEventMultiContextEnabled = (AppConfig.isAttendeeMultiProfileEnabled() || AppConfig
                .isAttendeeMultiExternalAccountEnabled())
            return if (eventId.isNotEmpty() && isEventMultiContextEnabled) {
                PreferencesStore.getPreferences(context, eventId)
            } else GlobalPreferences.getInstance()

            // Provide the global prefs instance
        }

        /**
         * Replaces the whole stored user data string, discarding any fields added earlier through
         * setUserData.
         */
        @JvmStatic
        fun setUserDataJson(json: String?) {
            val store = getPrefsFor(json)
            store.putString("Sync_user_data", json)
        }

        @JvmStatic
        fun hasKey(key: String): Boolean {
            return getPrefsFor(key).contains(key)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> getPref(key: String, default: T): T {
            // Picks the typed getter from the runtime type of default; other types return default
            // without reading the store. Failures are logged and give default, including a null
            // from getString, whose cast to String throws.
            val store = getPrefsFor(key)

            return (try {
                if (default is Int) {
                    store.getInt(key, default)
                } else if (default is Long) {
                    store.getLong(key, default)
                } else if (default is Boolean) {
                    store.getBoolean(key, default)
                } else if (default is String) {
                    store.getString(key, default) as String
                } else {
                    default
                }
            } catch (cce: TypeCastException) {
                AppLog.debugWithError("Sync", "Error casting value stored for $key as type matching ${default::class}", cce)
                default
            } catch (e: Exception) {
                AppLog.debugWithError("Sync", "Error accessing value in preferences", e)
                default
            }) as T
        }

        @JvmStatic
        fun getAuthPermissions(): List<String> {
            // Reads the keyless store, expecting a JSON object of permission flags:
            // {"edit":1,"view":0} gives ["edit"]. An exact "[]" returns an empty list at once, and
            // text that is not a JSON object is logged and also gives an empty list.
            val permissionsJson = prefs.getString("Sync_user_permissions", "{}")

            if (permissionsJson == null || TextUtils.equals(permissionsJson, "[]")) {
                return emptyList()
            }

            try {
                val permissions = JSONObject(permissionsJson)
                val result: MutableList<String> = ArrayList(permissions.length())

                val keys = permissions.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = permissions.optInt(key)
                    if (value == 1) {
                        result.add(key)
                    }
                }

                return result
            } catch (e: JSONException) {
                AppLog.verboseWithError("Sync", "Error parsing auth permission", e)
            }

            return emptyList()
        }

        /**
         * A null key never reaches the registry event store, so this is a per-event
         * PreferencesStore or the global preferences.
         */
        @JvmStatic
        val prefs: PreferenceStore
            get() = getPrefsFor(null)

        /**
         * Routes by userDataKey but always reads the "Sync_user_data" JSON; a missing field gives
         * an empty string from optString, and unparsable JSON is logged and gives the same.
         */
        @JvmStatic
        fun getUserData(userDataKey: String): String {
            val store = getPrefsFor(userDataKey)
            val rawJson = store.getString("Sync_user_data", "{}") ?: "{}"

            return try {
                val json = JSONObject(rawJson)
                json.optString(userDataKey)
            } catch (e: JSONException) {
                AppLog.error("Sync", "getUserData: Error parsing user data json")
                ""
            }
        }

        /**
         * The onboarding flag is read before PreferencesStore.clearPreferences and written back
         * after it, or it would be lost; the removals that follow each use the key's own routing.
         */
        @JvmStatic
        fun resetSyncState() {
            // Remove pref tokens associated with this account
            removePref("Sync_token")

            // Retrieve and save the user's current onboarding state
            val hasSeenOnboarding = getPref("PREF_had_seen_intro_screen", false) as Boolean
            PreferencesStore.clearPreferences()
            putPref("PREF_had_seen_intro_screen", hasSeenOnboarding)

            removePref("external_username")
            removePref("external_password")
            removePref("external_user_id")
            removePref("external_token")
            removePref("external_user_profile_email")
            removePref("external_user_profile_name")
            removePref("external_user_picture_url")
            removePref("external_user_picture_big_url")
            removePref("pref_hybrid_at_home")

            // Check to see if we need to save terms of service data and update cluster group
            val appInfoProvider = CoreModel.getInstance().getComponent(AppInfoProvider::class.java) as AppInfoProvider
            val appInfo = appInfoProvider.appInfo
            // For events that require login, the ToS flag is saved, the global store is wiped and
            // its instance dropped so getInstance returns a fresh one, then the ToS and onboarding
            // flags are written back.
            if (appInfo.event?.isLoginRequired == true) {
                val tosAccepted = GlobalPreferences.getInstance().getBoolean("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", false)

                // Force clear all ACCOUNT/GLOBAL data on sign out
                GlobalPreferences.getInstance().clearAll()
                GlobalPreferences.clearInstance()

                // Regardless of being logged in or not, restore the value for ToS acceptance after signing out
                GlobalPreferences.getInstance().putBoolean("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", tosAccepted)
                putPref("PREF_had_seen_intro_screen", hasSeenOnboarding)

                // Update the cluster group
                appInfoProvider.setClusterGroup(appInfo.clusterGroup)
            } else {
                // Without required login, only the social network keys are removed here.
                removePref("Sync_social_network_id")
                removePref("Sync_social_network_email")
            }
        }

        @JvmStatic
        fun putPref(key: String, value: Any?) {
            if (value == null) {
                return
            }

            val store = getPrefsFor(key)
            when (value) {
                is String -> {
                    store.putString(key, value)
                }
                is Int -> {
                    store.putInt(key, value)
                }
                is Long -> {
                    store.putLong(key, value)
                }
                is Boolean -> {
                    store.putBoolean(key, value)
                }
                else -> AppLog.error("Sync", "put(): value: $value does not match any expected types")
            }
        }

        @JvmStatic
        fun removePref(key: String) {
            getPrefsFor(key).remove(key)
        }

        /**
         * Read-modify-write of the "Sync_user_data" JSON in the store chosen by key; a null value
         * removes that field. Unparsable stored JSON is logged and nothing is written.
         */
        @JvmStatic
        fun setUserData(key: String, value: String?) {
            val store = getPrefsFor(key)
            val rawJson = store.getString("Sync_user_data", "{}") ?: "{}"

            try {
                val json = JSONObject(rawJson)
                json.put(key, value)

                store.putString("Sync_user_data", json.toString())
            } catch (e: JSONException) {
                AppLog.error("Sync", "setUserData: Error saving user data json")
            }
        }

        // The shorter names that the Java callers use.
        @JvmStatic fun contains(key: String) = hasKey(key)
        @JvmStatic fun <T : Any> get(key: String, default: T): T = getPref(key, default)
        @JvmStatic fun putString(key: String, value: String?) = putPref(key, value)
        @JvmStatic fun remove(key: String) = removePref(key)

        @JvmStatic
        fun setUserFullData(json: String?) {
            // This is a listed sync key, so it is stored per event while an event code is known; a
            // null json is ignored.
            putPref("Sync_user_full_data", json)
        }
    }

}
