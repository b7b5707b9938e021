/*
 * Persists filter values as JSON strings in the alternate store of a StoreProvider, keyed per
 * filterId, and reads them back with the caller's defaults as fallback. saveFilterValues writes
 * each value; loadFilterValues reads each default's key and emits the results as one list. A
 * boolean flag under the same key scheme records whether category ids were applied.
 */
package app.filters

import app.filter2.FilterValue
import app.util.AppLog
import com.pritelor.core.model.StoreProvider
import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.lang.reflect.Type

open class FilterLocalDataSource(
    protected open val filterId: String,
    protected open val preferenceHelper: StoreProvider = StoreProvider()
) {

    protected open val gson: Gson = Gson()

    open fun markCategoryIdsApplied() {
        preferenceHelper.getAlternateStore().putBoolean(getPreferenceKey(KEY_CATEGORY_IDS_APPLIED), true);
    }

    open fun removeFilter(filterName: String) {
        preferenceHelper.getAlternateStore().remove(getPreferenceKey(filterName))
    }

    open fun areCategoryIdsApplied(): Boolean {
        return preferenceHelper.getAlternateStore().getBoolean(getPreferenceKey(KEY_CATEGORY_IDS_APPLIED), false)
    }

    /**
     * For filterId "shop" and filterName "price" the key is
     * "com.pritelor.library.feature.filters.data.shop.price".
     */
    protected open fun getPreferenceKey(filterName: String): String {
        return "com.pritelor.library.feature.filters.data." + filterId + "." + filterName
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun <T : Any> readFilterValue(filterValue: FilterValue<T>): T? {
        val preferenceKey = getPreferenceKey(filterValue.filterName)
        // A key stored as a non-string type throws ClassCastException here, and the default is
        // returned instead.
        val json = try {
            preferenceHelper.getAlternateStore().getString(preferenceKey, null)
        } catch (e: ClassCastException) {
            AppLog.errorWithThrowable(TAG, "Could not retrieve $preferenceKey from preferences. Returning default of ${filterValue.value}", e)
            return filterValue.value
        }
        return try {
            // The default's runtime class is the target type, so a null default always yields
            // null; a missing key gives a null json, which Gson turns into null and the default
            // then replaces.
            filterValue.value?.let { gson.fromJson<T>(json, it.javaClass as Type) } ?: filterValue.value
        } catch (e : JsonParseException) {
            AppLog.errorWithThrowable(TAG, "Could not deserialize value of $json after retrieving $preferenceKey from preferences. Returning default of ${filterValue.value}", e)
            filterValue.value
        } catch (e : UnsupportedOperationException) {
            AppLog.errorWithThrowable(TAG, "Could not deserialize value of $json after retrieving $preferenceKey from preferences. Returning default of ${filterValue.value}", e)
            filterValue.value
        }
    }

    open fun loadFilterValues(defaults: List<FilterValue<*>>): Observable<List<*>> {
        return Observable.create {
            emitFilterValues(defaults, it)
        }
    }

    private fun emitFilterValues(
        defaultFilterValues: List<FilterValue<*>>,
        emitter: ObservableEmitter<List<*>>
    ) {
        // Each result sits at the same index as its default, and a parse failure for one entry
        // falls back only to that entry's default.
        emitter.onNext(defaultFilterValues.map { readFilterValue(it as FilterValue<Any>) })
    }

    protected open fun <T : Any> saveFilterValue(filterValue: FilterValue<T>) {
        // A null value writes nothing, so whatever was stored earlier under that key stays in
        // place.
        if (filterValue.value != null) {
            val json = gson.toJson(filterValue.value, filterValue.value?.javaClass)
            preferenceHelper.getAlternateStore().putString(getPreferenceKey(filterValue.filterName), json)
        }
    }

    open fun saveFilterValues(values: List<FilterValue<*>>) {
        values.forEach { saveFilterValue(it as FilterValue<Any>) }
    }

    companion object {
        private const val TAG: String = "FilterLocalDataSource"
        private const val KEY_CATEGORY_IDS_APPLIED: String = "category_ids.applied"
    }
}
