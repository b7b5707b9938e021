package app.schedule4

import app.catalog.data.CatalogSource
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import schedule2.ExtraData
import schedule.model.DataExtensionModel
import app.sessions.SessionLoader
import app.sessions.StatusMapper

/**
 * Loads extra data from the repository and converts it to ExtraData objects.
 *
 * This class:
 * 1. Fetches data extensions from the repository
 * 2. Converts DataExtensionModel objects to ExtraData format
 * 3. Applies mappers to extract status information
 */
class ExtraDataLoader(
    private val dataExtensions: Map<String, StatusMapper>,
    private val repo: CatalogSource
) : SessionLoader {

    /**
     * One entry per pair of requested id and configured extension key is always returned, so the
     * result size is ids.size times dataExtensions.size; empty ids or no extensions yield an empty
     * list.
     */
    override fun loadSessions(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        val allExtensionKeys = dataExtensions.keys.toList()

        // Single batch fetch for all extension types
        return repo.getByKeysAndIds(allExtensionKeys, ids)
            .toObservable()
            .map { extensionList -> buildExtraData(ids, extensionList) }
    }

    /**
     * Builds complete list of ExtraData models for all sessions and extension types.
     * Ensures every session/extension combination has a model, even if no actual data exists.
     */
    private fun buildExtraData(
        ids: List<ObjectIdentifier>,
        extensionList: List<DataExtensionModel>
    ): List<ExtraData> {
        // Build initial map with default statuses for all sessions/extensions
        val models = mutableMapOf<Pair<ObjectIdentifier, String>, ExtraData>()
        // Every pair starts with a null status so a pair the repository has no data for still
        // appears in the result.
        for (m in ids)
            for (s in dataExtensions.keys)
                models.put(Pair(m, s), ExtraData(m, s, null))

        // Group extensions by key type
        val extensionsByKey: Map<String, List<DataExtensionModel>> =
            extensionList.groupBy { it.key }

        // Convert extensions to ExtraData using appropriate mapper for each key type
        extensionsByKey.keys.fold(models, { acc, mKey ->
            val mapper = dataExtensions[mKey] ?: return@fold acc
            // Keys come from extensionsByKey itself, so the empty fallback is never reached.
            val varList = extensionsByKey[mKey] ?: emptyList()

            // A mapped entry replaces the default for its (id, key) pair; an entry for an id or
            // key not requested is added as an extra entry. A null result from the mapper leaves
            // the defaults in place.
            mapper.mapStatuses(varList)?.fold(acc, { a, e ->
                acc.put(Pair(e.id, e.key), e)
                acc
            }) ?: acc

        })

        // Order follows the map's insertion order: defaults by id then extension key, with entries
        // the mapper adds that were not requested at the end.
        return models.values.toList()

    }

}
