/*
 * Keeps the device language in a preference store and compares it with the current one. It checks
 * once at construction and again on every configuration change it receives as ComponentCallbacks.
 * On a mismatch it drops all loaded databases and asks the update use case to update the group
 * that was current. The new language is saved right after the reload is launched, so it is stored
 * before the reload finishes.
 */
package database.domain

import android.content.ComponentCallbacks
import android.content.res.Configuration
import app.database.data.DatabaseManager
import app.ui.details.PreferenceStore
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DatabaseLocaleChangeUseCase(
    private val scope: CoroutineScope,
    private val globalPref: PreferenceStore,
    private val databaseManager: DatabaseManager,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase

) : ComponentCallbacks {

    init {
        val currentLanguage: String = Locale.getDefault().language
        applyLocale(currentLanguage)
    }

    companion object {
        private const val LOCALE_KEY: String = "com.pritelor.database.locale"
    }

    private fun applyLocale(currentLanguage: String) {
        val oldLocale: String? = this.globalPref.getString(LOCALE_KEY, null)
        // On the first run the language is only recorded, because there is no earlier value to
        // compare against.
        if (oldLocale == null) {
            globalPref.putString(LOCALE_KEY, currentLanguage)
        } else if (currentLanguage != oldLocale) {
            reloadDatabases()
            globalPref.putString(LOCALE_KEY, currentLanguage)
        }
    }

    private fun reloadDatabases(): Job = scope.launch {
        // The group is captured before removeAll so that it is still known after the databases are
        // dropped.
        val oldControllingGroup: String? = this@DatabaseLocaleChangeUseCase.databaseManager.currentDatabase?.group
        this@DatabaseLocaleChangeUseCase.databaseManager.removeAll()
        oldControllingGroup
            ?: return@launch
        // Collecting with an empty body runs the update flow to completion and ignores each state.
        this@DatabaseLocaleChangeUseCase.databaseUpdateUseCase.updateDatabase(
            DatabaseUpdateUseCase.UpdateRequest(
                oldControllingGroup,
                true
            )
        ).collect { _: DatabaseUpdateUseCase.UpdateState -> }

    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onLowMemory() = Unit

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only the primary locale's language code is compared, so a region-only change such as
        // en-US to en-GB causes no reload.
        val currentLanguage: String = newConfig.locales[0].language
        applyLocale(currentLanguage)
    }

}
