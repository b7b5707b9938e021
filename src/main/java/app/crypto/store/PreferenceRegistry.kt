/*
 * Hands out SecurePreference stores: one global store and one per event code. Event stores are
 * cached in a map, so repeated requests for a code share one instance. Removing an event clears
 * its stored data even when no store was cached, then drops it from the map.
 */
package app.crypto.store

import android.content.Context
import app.modules.BaseComponent
import app.ui.details.PreferenceStore

class PreferenceRegistry(private val context: Context) : BaseComponent {
    private val eventStores = mutableMapOf<String, SecurePreference>()

    val globalStore: PreferenceStore = SecurePreference(context, GlobalPreferenceName)

    fun getEventStore(eventCode: String): PreferenceStore {
        // The file name is the event code appended to the prefix, e.g.
        // "com.pritelor.core.preferences.ABC" for event code ABC.
        return eventStores.getOrPut(eventCode) { SecurePreference(context, "$PreferenceName.$eventCode") }
    }

    fun removeEventStore(eventCode: String) {
        (eventStores[eventCode] ?: SecurePreference(context, "$PreferenceName.$eventCode")).clearAll()
        eventStores.remove(eventCode)
    }

    override fun init() {
        // Nothing to initialize
    }

    companion object {
        private const val GlobalPreferenceName = "com.pritelor.core.preferences.global"
        private const val PreferenceName = "com.pritelor.core.preferences"
    }
}
