package app.catalog.data

import com.pritelor.core.model.ObjectIdentifier
import datasource.DataRepository
import datasource.ItemSource
import es.h_2
import schedule.model.Category
import schedule.model.DataExtensionModel
import schedule.model.FeaturedSession
import schedule.model.Session
import schedule.model.SessionsFilter

/**
 * Subclasses may override cache and localSource to redirect every lookup without changing these
 * methods.
 */
open class CatalogRepository(private val localDataSource: DataRepository, private val localCache: ItemSource?) : CatalogSource {

    protected open val cache: ItemSource?
        get() = localCache

    protected open val localSource: DataRepository
        get() = localDataSource

    /**
     * Narrows the nullable interface returns to non-null types, so callers holding this class need
     * no null checks.
     */
    override fun getFeaturedByPhrase(featuredPhraseKey: String): h_2<List<FeaturedSession>> {
        return localSource.getItemsByQuery(featuredPhraseKey)
    }

    /**
     * With no cache, returns an empty list wrapped by h_2.f0 instead of null.
     */
    override fun getCachedList(): h_2<List<Session>> {
        return cache?.getItems() ?: h_2.f0<List<Session>>(emptyList<Session>())
    }

    override fun getLatest(): h_2<List<Session>> {
        return localSource.getAllItems()
    }

    override suspend fun fetchItemMap(ids: List<String>): h_2<Map<String, ObjectIdentifier>> {
        return localSource.fetchItemMap(ids)
    }

    override fun getAll(): h_2<List<Session>> {
        return localSource.getItemsList()
    }

    override fun getFiltered(filter: SessionsFilter): h_2<List<Session>> {
        return localSource.getItemsFor(filter)
    }

    override fun getSuggestions(): h_2<List<Category>> {
        return localSource.getOptions()
    }

    override fun getRecentSuggestions(): h_2<List<Category>> {
        return localSource.getTypes()
    }

    override fun getByKeysAndIds(keys: List<String>, ids: List<ObjectIdentifier>): h_2<List<DataExtensionModel>> {
        return localSource.getMatches(keys, ids)
    }
}
