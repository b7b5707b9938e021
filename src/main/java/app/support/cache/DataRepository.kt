package app.support.cache

import app.theme.ThemeResult
import app.theme.ThemeService
import io.reactivex.Maybe
import io.reactivex.Single
import themes.ThemeValueMap

/**
 * A feature's theme: fetched with the stored version hash; a new one is stored, a 304 or a failed
 * fetch gives the stored one.
 */
class DataRepository(private val service: ThemeService, private val cache: DataCache, private val storage: DataStorage) {

    private val features = mutableSetOf<String>()

    fun getTheme(feature: String): Single<ThemeValueMap> {
        synchronized(features) { features.add(feature) }
        val stored = Maybe.fromCallable<ThemeValueMap> { storage.load(feature) }
        return service.fetchTheme(feature, cache.getVersionHash(feature))
            .map { result ->
                val success = result as ThemeResult.Success
                storage.save(feature, success.themeValues)
                cache.putVersionHash(feature, success.versionHash)
                success.themeValues
            }
            .onErrorResumeNext(stored)
            .switchIfEmpty(stored)
            .toSingle()
    }

    /** Forgets the stored themes of every feature asked for (sign-out). */
    fun clear() {
        synchronized(features) {
            features.forEach { storage.clear(it); cache.clear(it) }
            features.clear()
        }
    }
}
