package datasource

import com.pritelor.core.model.ObjectIdentifier
import es.h_2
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
    fun getAllItems(): h_2<List<Session>>

    /**
     * Returns flowable list of sessions.
     */
    fun getItemsList(): h_2<List<Session>>

    /**
     * Returns flowable list of categories.
     */
    fun getCategories(): h_2<List<Category>>

    /**
     * Returns flowable list of category types.
     */
    fun getCategoryTypes(): h_2<List<Category>>

    /**
     * Returns flowable list of sessions matching the session filter.
     */
    fun getItemsByFilter(filter: SessionsFilter): h_2<List<Session>>

    /**
     * Returns flowable list of featured sessions matching the session query.
     */
    fun getItemsByQuery(query: String): h_2<List<FeaturedSession>>

    /**
     * Returns flowable map of objects for the given ids.
     */
    suspend fun getItemsByIds(ids: List<String>): h_2<Map<String, ObjectIdentifier>>

    /**
     * Returns flowable list of data extensions for the given keys and objects.
     */
    fun getExtensions(keys: List<String>, objects: List<ObjectIdentifier>): h_2<List<DataExtensionModel>>
}
