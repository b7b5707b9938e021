/*
 * Exposes debug toggles as Boolean properties backed by a private SharedPreferences file; each
 * read and write goes straight to that file through the BooleanPreference delegate.
 */
package com.pritelor.core.model

import android.content.Context
import android.content.SharedPreferences
import com.selbero.azimov.Controller
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import app.util.FeatureFlags

object DebugSettings {
  /**
   * Opened lazily on first property access, so the app context must be available by then.
   */
  private val prefs: SharedPreferences by lazy {
    Controller.getAppContext()
      .getSharedPreferences("com.pritelor.core.settings.debug", Context.MODE_PRIVATE)
  }

  var debugMode: Boolean
    by BooleanPreference("DEBUG_MODE", false)

  var analyticsInstantSync: Boolean
    by BooleanPreference("DEBUG_ANALYTICS_INSTANT_SYNC", false)

  /**
   * The FeatureFlags default is computed once, when the object is initialised, not on each read.
   */
  var debugDisableDbVersionCheck: Boolean
    by BooleanPreference("DEBUG_DISABLE_DB_VERSION_CHECK", FeatureFlags.isEnabled())

  var debugDisableSslPinning: Boolean
    by BooleanPreference("DEBUG_DISABLE_SSL_PINNING", FeatureFlags.isEnabled())

  var showComingSoonEvents: Boolean
    by BooleanPreference("SHOW_COMING_SOON_EVENTS", false)

  var showHiddenFeedback: Boolean
    by BooleanPreference("DEBUG_SHOW_HIDDEN_FEEDBACK", false)

  val isDebugEnabled: Boolean
    get() = debugMode || FeatureFlags.isEnabled()

  @JvmStatic
  fun getInstance(): DebugSettings = this

  /**
   * Declared as ReadOnlyProperty but also supplies operator setValue, which lets the properties
   * above be var.
   */
  private class BooleanPreference(private val id: String, private val defaultValue: Boolean) :
    ReadOnlyProperty<DebugSettings, Boolean> {
    override fun getValue(thisRef: DebugSettings, property: KProperty<*>): Boolean {
      return thisRef.prefs.getBoolean(id, defaultValue)
    }

    operator fun setValue(thisRef: DebugSettings, property: KProperty<*>, value: Boolean) {
      // apply updates memory at once and writes to disk asynchronously.
      thisRef.prefs.edit()
        .putBoolean(id, value)
        .apply()
    }
  }
}
