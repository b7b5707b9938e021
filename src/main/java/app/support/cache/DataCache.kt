package app.support.cache

import com.pritelor.core.model.StoreProvider

/** The version hash of each feature's stored theme, sent with the next fetch (304 keeps the stored one). */
class DataCache(private val stores: StoreProvider) {

    fun getVersionHash(feature: String): String? = stores.getDefaultStore().getString(KEY + feature, null)

    fun putVersionHash(feature: String, versionHash: String) = stores.getDefaultStore().putString(KEY + feature, versionHash)

    fun clear(feature: String) = stores.getDefaultStore().remove(KEY + feature)

    private companion object {
        const val KEY = "theme_version_"
    }
}
