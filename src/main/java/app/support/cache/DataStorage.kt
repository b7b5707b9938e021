/*
 * Saves and loads each feature's theme values as one JSON array string in the default store, under
 * a fixed prefix plus the feature name.
 */
package app.support.cache

import com.pritelor.core.model.StoreProvider
import org.json.JSONArray
import org.json.JSONObject
import themekeys.ThemeValueKey
import themes.ThemeValueMap

/** The theme values of each feature, kept as JSON in the default store. */
class DataStorage(private val stores: StoreProvider) {

    /**
     * Null when nothing was saved for the feature; otherwise each array object becomes one map
     * entry keyed by its four key parts.
     */
    fun load(feature: String): ThemeValueMap? {
        val json = stores.getDefaultStore().getString(KEY + feature, null) ?: return null
        val array = JSONArray(json)
        return (0 until array.length()).map { array.getJSONObject(it) }.associate {
            ThemeValueKey(it.getString("prefix"), it.getString("middle"), it.getString("suffix"), it.getString("last")) to it.getString("value")
        }
    }

    fun save(feature: String, values: ThemeValueMap) {
        val array = JSONArray()
        // Each entry becomes one object with the key's four parts and the value, the shape load
        // reads back.
        values.forEach { (key, value) ->
            array.put(JSONObject().put("prefix", key.prefix).put("middle", key.middle).put("suffix", key.suffix)
                .put("last", key.last).put("value", value))
        }
        stores.getDefaultStore().putString(KEY + feature, array.toString())
    }

    fun clear(feature: String) = stores.getDefaultStore().remove(KEY + feature)

    private companion object {
        const val KEY = "theme_values_"
    }
}
