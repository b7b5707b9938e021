package datasource

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Flowable
import schedule.model.Category
import schedule.model.DataExtensionModel
import schedule.model.FeaturedSession
import schedule.model.Session
import schedule.model.SessionsFilter

/**
 * Repository for retrieving schedule data.
 */
interface DataRepository {
    /**
     * Returns flowable list of schedule items.
     */
    fun getAllItems(): Flowable<List<Session>>

    /**
     * Returns flowable list of sessions.
     */
    fun getItemsList(): Flowable<List<Session>>

    /**
     * Returns flowable list of categories.
     */
    fun getOptions(): Flowable<List<Category>>

    /**
     * Returns flowable list of category types.
     */
    fun getTypes(): Flowable<List<Category>>

    /**
     * Returns flowable list of sessions matching the session filter.
     */
    fun getItemsFor(filter: SessionsFilter): Flowable<List<Session>>

    /**
     * Returns flowable list of featured sessions matching the session query.
     */
    fun getItemsByQuery(query: String): Flowable<List<FeaturedSession>>

    /**
     * Returns flowable map of objects for the given ids.
     */
    suspend fun fetchItemMap(ids: List<String>): Flowable<Map<String, ObjectIdentifier>>

    /**
     * Returns flowable list of data extensions for the given keys and objects.
     */
    fun getMatches(keys: List<String>, objects: List<ObjectIdentifier>): Flowable<List<DataExtensionModel>>
}
