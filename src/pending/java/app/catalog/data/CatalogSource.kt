package app.catalog.data

import com.pritelor.core.model.ObjectIdentifier
import es.h_2
import schedule.model.Category
import schedule.model.DataExtensionModel
import schedule.model.FeaturedSession
import schedule.model.Session
import schedule.model.SessionsFilter

/**
 * Nullable returns let implementations report that a query has no result source at all.
 */
interface CatalogSource {

    fun getFeaturedByPhrase(featuredPhraseKey: String): h_2<List<FeaturedSession>>?

    fun getCachedList(): h_2<List<Session>>

    fun getLatest(): h_2<List<Session>>

    /**
     * Suspends, so it must be called from a coroutine; the other lookups here are plain calls.
     */
    suspend fun fetchItemMap(ids: List<String>): h_2<Map<String, ObjectIdentifier>>?

    fun getAll(): h_2<List<Session>>

    fun getFiltered(filter: SessionsFilter): h_2<List<Session>>?

    fun getSuggestions(): h_2<List<Category>>?

    fun getRecentSuggestions(): h_2<List<Category>>?

    fun getByKeysAndIds(keys: List<String>, ids: List<ObjectIdentifier>): h_2<List<DataExtensionModel>>?

}
