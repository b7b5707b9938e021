/*
 * Gives consent types one opt-in flag kept in the default preferences under a single key; the flag
 * reads as true when it was never set.
 */
package consent

import app.push.PushConfig
import com.selbero.azimov.model.PreferencesStore

abstract class BaseConsent(open val config: PushConfig) : ConsentSettings {

    override fun isOptedIn(): Boolean {
        val pref = PreferencesStore.getDefaultPreferences()
        return pref.getBoolean("pref_is_opted_in", true)
    }

    override fun setOptedIn(optedIn: Boolean) {
        val pref = PreferencesStore.getDefaultPreferences()
        pref.putBoolean("pref_is_opted_in", optedIn)
    }

    companion object
}
