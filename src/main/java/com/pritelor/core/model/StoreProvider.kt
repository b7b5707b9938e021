/*
 * Hands out two preference stores, GlobalPreferences by default and SyncPrefs.prefs as the
 * alternate; a subclass may override either.
 */
package com.pritelor.core.model

import app.sync.SyncPrefs
import app.ui.details.PreferenceStore
import com.selbero.azimov.model.GlobalPreferences

open class StoreProvider {
    open fun getDefaultStore(): PreferenceStore {
        return GlobalPreferences.getInstance()
    }

    open fun getAlternateStore(): PreferenceStore {
        return SyncPrefs.prefs
    }
}
