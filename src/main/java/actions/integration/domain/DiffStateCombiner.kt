/*
 * Builds the next snapshot from the previous one and a freshly indexed map: the new map becomes
 * the items, and its keys are split against the prior ids.
 */
package actions.integration.domain

import com.pritelor.core.model.ObjectIdentifiable
import com.pritelor.core.model.ObjectIdentifier

// Compares the new map's ids with those of the previous snapshot
internal class DiffStateCombiner :
    suspend (ActionsUseCase.ActionSnapshot<ObjectIdentifiable>, Map<ObjectIdentifier, ObjectIdentifiable>) -> ActionsUseCase.ActionSnapshot<ObjectIdentifiable> {
    override suspend fun invoke(
        diffs: ActionsUseCase.ActionSnapshot<ObjectIdentifiable>,
        actionsMap: Map<ObjectIdentifier, ObjectIdentifiable>
    ): ActionsUseCase.ActionSnapshot<ObjectIdentifiable> {
        val currentEntitiesMut = diffs.itemIds
        val actionsSet = actionsMap.keys
        // With prior ids {a, b} and new keys {b, c}: added {c}, removed {a}, changed {b};
        // changedIds holds every kept id whether or not its item differs.
        return ActionsUseCase.ActionSnapshot(
            items = actionsMap.toMutableMap(),
            addedIds = actionsSet.subtract(currentEntitiesMut),
            removedIds = currentEntitiesMut.subtract(actionsSet),
            changedIds = actionsSet.intersect(currentEntitiesMut)
        )
    }
}
