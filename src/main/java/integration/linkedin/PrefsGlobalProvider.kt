/*
 * Returns the GlobalPreferences singleton on each invocation, acting as the preferences source for
 * LinkedInPreferences.
 */
package integration.linkedin

import com.selbero.azimov.model.GlobalPreferences

internal object PrefsGlobalProvider : () -> GlobalPreferences {
    override fun invoke(): GlobalPreferences {
        return GlobalPreferences.getInstance()
    }
}
