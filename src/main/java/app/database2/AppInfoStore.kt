/*
 * Answers setting lookups from the "extra" JSON of the current app info event. The relay
 * subscribes when the store is built. It skips emissions whose event equals the previous one and
 * turns extra into a JSONObject, empty if it is missing. It clears the API and cache prefs on each
 * new value and keeps the latest value for findValue.
 */
package app.database2

import app.extensions.toJsonObjectOrEmpty
import app.settings.SettingSource
import app.sync.AttendeeApi
import com.pritelor.core.model.AppInfoProvider
import com.selbero.azimov.model.CachePrefs
import org.json.JSONObject
import io.reactivex.subjects.BehaviorSubject

open class AppInfoStore(appInfoProvider: AppInfoProvider) {

    /**
     * Since doOnNext comes after distinctUntilChanged, refresh runs only when the event actually
     * changes.
     */
    private val appInfoRelay =
            appInfoProvider
                    .appInfoObservable
                    .distinctUntilChanged { old, new -> old.event == new.event }
                    .map { appInfo -> appInfo.event?.extra?.toJsonObjectOrEmpty() ?: JSONObject() }
                    .doOnNext { refresh() }
                    .subscribeWith(BehaviorSubject.create<JSONObject>())

    /**
     * Searches depth-first in key order, checking a key at the current level before descending
     * into it. Arrays are not entered. Example: {"a":{"b":1}} searched for "b" yields "1" with
     * isFound true.
     */
    private fun findKeyValue(json: JSONObject, keyToFind: String): SettingSource.Result<String> {
        for (key in json.keys()) {
            val jsonEntry = json.get(key)

            if (key == keyToFind) {
                return SettingSource.Result(key, "app_database", jsonEntry.toString(), true)
            }

            if (jsonEntry is JSONObject) {
                val innerResult = findKeyValue(jsonEntry, keyToFind)
                if (innerResult.isFound) {
                    return innerResult
                }
            }
        }
        return SettingSource.Result(keyToFind, "app_database", null, false)
    }

    /**
     * Returns not-found when no value has arrived yet or the stored object has no keys.
     */
    open fun findValue(keyToFind: String): SettingSource.Result<String>
            = appInfoRelay.value?.takeIf { it.length() != 0 }
            ?.run { findKeyValue(this, keyToFind) }
            ?: SettingSource.Result(keyToFind, "app_database", null, false)

    open fun refresh() {
        AttendeeApi.clearCache()
        CachePrefs.getInstance().clear()
    }
}
