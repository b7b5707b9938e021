/*
 * Declares the catalog's read operations as Flowable streams, implemented by CatalogRepository.
 * fetchItemMap is the only suspending member and the only one whose result may be null.
 */
package app.catalog.data

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Flowable
import schedule.model.Category
import schedule.model.DataExtensionModel
import schedule.model.FeaturedSession
import schedule.model.Session
import schedule.model.SessionsFilter

interface CatalogSource {

    fun getFeaturedByPhrase(featuredPhraseKey: String): Flowable<List<FeaturedSession>>

    fun getCachedList(): Flowable<List<Session>>

    fun getLatest(): Flowable<List<Session>>

    /**
     * This must be called from a coroutine, and callers must handle a null Flowable as well as the
     * map it emits.
     */
    suspend fun fetchItemMap(ids: List<String>): Flowable<Map<String, ObjectIdentifier>>?

    fun getAll(): Flowable<List<Session>>

    fun getFiltered(filter: SessionsFilter): Flowable<List<Session>>

    fun getSuggestions(): Flowable<List<Category>>

    fun getRecentSuggestions(): Flowable<List<Category>>

    fun getByKeysAndIds(keys: List<String>, ids: List<ObjectIdentifier>): Flowable<List<DataExtensionModel>>

}
