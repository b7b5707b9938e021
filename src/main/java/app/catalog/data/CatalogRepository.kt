/*
 * Exposes catalog sessions, featured items, categories and extension models as RxJava Flowables by
 * handing every query to a DataRepository, with an optional ItemSource used only for the cached
 * list. Each method reads its collaborators through the protected open properties cache and
 * localSource, not the constructor fields. A subclass can override those two getters to redirect
 * all queries without touching the methods.
 */
package app.catalog.data

import com.pritelor.core.model.ObjectIdentifier
import datasource.DataRepository
import datasource.ItemSource
import io.reactivex.Flowable
import schedule.model.Category
import schedule.model.DataExtensionModel
import schedule.model.FeaturedSession
import schedule.model.Session
import schedule.model.SessionsFilter

open class CatalogRepository(private val localDataSource: DataRepository, private val localCache: ItemSource?) : CatalogSource {

    protected open val cache: ItemSource?
        get() = localCache

    protected open val localSource: DataRepository
        get() = localDataSource

    override fun getFeaturedByPhrase(featuredPhraseKey: String): Flowable<List<FeaturedSession>> {
        return localSource.getItemsByQuery(featuredPhraseKey)
    }

    /**
     * With no cache, returns an empty list wrapped by Flowable.just instead of null.
     */
    override fun getCachedList(): Flowable<List<Session>> {
        return cache?.items ?: Flowable.just<List<Session>>(emptyList<Session>())
    }

    override fun getLatest(): Flowable<List<Session>> {
        return localSource.getItemsList()
    }

    /**
     * This override narrows the interface's nullable return type to non-null, so callers holding a
     * CatalogRepository need no null check.
     */
    override suspend fun fetchItemMap(ids: List<String>): Flowable<Map<String, ObjectIdentifier>> {
        return localSource.fetchItemMap(ids)
    }

    override fun getAll(): Flowable<List<Session>> {
        return localSource.getAllItems()
    }

    override fun getFiltered(filter: SessionsFilter): Flowable<List<Session>> {
        return localSource.getItemsFor(filter)
    }

    override fun getSuggestions(): Flowable<List<Category>> {
        return localSource.getOptions()
    }

    /**
     * Recent suggestions come from the repository's types, while getSuggestions uses its options.
     */
    override fun getRecentSuggestions(): Flowable<List<Category>> {
        return localSource.getTypes()
    }

    override fun getByKeysAndIds(keys: List<String>, ids: List<ObjectIdentifier>): Flowable<List<DataExtensionModel>> {
        return localSource.getMatches(keys, ids)
    }
}
