/*
 * Builds link actions from data extensions that a CatalogSource returns for this repository's
 * action type name. toActions and parseAction look up given ids once, while loadAction watches the
 * id lists passed to toActions and emits one action per extension that appears, changes or
 * disappears. idSubject links the two, and a loadAction subscriber receives only the latest list
 * sent before it subscribed.
 */
package app.linkaction2

import action3.ActionSource
import action3.ActionType
import app.catalog.data.CatalogSource
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.subjects.BehaviorSubject
import schedule.model.DataExtensionModel

open class LinkActionRepository(
    val type: ActionType,
    protected val repo: CatalogSource
) : ActionSource<LinkActionModel> {

    /**
     * Remembers every id list requested through toActions so loadAction can watch the union
     * of them.
     */
    protected open val idSubject: BehaviorSubject<List<ObjectIdentifier>> = BehaviorSubject.create()

    override fun toActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<LinkActionModel>> {
        idSubject.onNext(objectIdentifiers)
        return repo.getByKeysAndIds(listOf(type.name), objectIdentifiers).toObservable().map { dbResults ->
            dbResults.mapToModels()
        }
    }

    override fun loadAction(): Observable<LinkActionModel> {
        return idSubject
            .map { it.toObjectIdSet() }
            .scan { previousIds, currentIds -> previousIds + currentIds }
            .distinctUntilChanged()
            .switchMap { objectIdentifiers -> objectIdentifiers.fetchDataExtensionsForIds() }
            .map { dataExtensions -> dataExtensions.associateByObjectId() to listOf<DataExtensionModel>() }
            .scan { previous, current -> previous.diffDataExtensions(current) }
            .map { changeList -> changeList.mapChanges() }
            .flatMapIterable { changedList -> changedList }
    }

    @Throws(InterruptedException::class)
    override fun parseAction(objectIdentifier: ObjectIdentifier): LinkActionModel {
        return repo.getByKeysAndIds(listOf(type.name), listOf(objectIdentifier))
            .blockingFirst().firstOrNull()?.let { toLinkActionModel(it) } ?: toAction(objectIdentifier)
    }

    override fun toAction(objectIdentifier: ObjectIdentifier): LinkActionModel {
        return LinkActionModel(objectIdentifier, type)
    }

    private fun List<DataExtensionModel>.mapToModels(): List<LinkActionModel> {
        return map { toLinkActionModel(it) }
    }

    private fun List<ObjectIdentifier>.toObjectIdSet(): Set<ObjectIdentifier> {
        return toSet()
    }

    private fun Set<ObjectIdentifier>.fetchDataExtensionsForIds(): ObservableSource<List<DataExtensionModel>> {
        return repo.getByKeysAndIds(listOf(type.name), toList()).toObservable()
    }

    private fun List<DataExtensionModel>.associateByObjectId(): Map<String, DataExtensionModel> {
        return associateBy { it.id }
    }

    private fun Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>.diffDataExtensions(current: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>): Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>> {
        val previousObjectMap = first
        val currentObjectMap = current.first
        val objectChanges: MutableList<DataExtensionModel> = mutableListOf()

        // Example: previous {a:x, b:y} and current {b:z, c:w} give [c:w, a with empty value, b:z],
        // so additions come first, then removals and changes in previous order.
        objectChanges.addAll((currentObjectMap.keys - previousObjectMap.keys).mapNotNull { key ->
            currentObjectMap[key]
        })
        objectChanges.addAll(previousObjectMap.entries.mapNotNull { entry ->
            when {
                !currentObjectMap.containsKey(entry.key) -> {
                    // A removed extension is reported with an empty value, which toLinkActionModel
                    // turns into a null url.
                    entry.value.copy(value = "")
                }
                entry.value != currentObjectMap[entry.key] -> {
                    currentObjectMap[entry.key]
                }
                else -> null
            }
        })

        return currentObjectMap to objectChanges
    }

    private fun Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>.mapChanges(): List<LinkActionModel> {
        val (_, changeList) = this

        return changeList.map { toLinkActionModel(it) }
    }

    protected fun toLinkActionModel(dataExtensionModel: DataExtensionModel): LinkActionModel {
        // An empty or non-string value becomes a null url, and isOpening keeps its default of
        // false.
        return LinkActionModel(
            ObjectIdentifier(dataExtensionModel.type, dataExtensionModel.id),
            type,
            (dataExtensionModel.value as? String)?.takeIf { it.isNotEmpty() })
    }
}
