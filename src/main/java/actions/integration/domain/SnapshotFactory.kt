package actions.integration.domain

import com.pritelor.core.model.ObjectIdentifiable
import com.pritelor.core.model.ObjectIdentifier

// First snapshot: every id of the map counts as added
internal object SnapshotFactory : (Map<ObjectIdentifier, ObjectIdentifiable>) -> ActionsUseCase.ActionSnapshot<ObjectIdentifiable> {
    /**
     * The same key set serves as both the full id set and the added set, so nothing is removed or
     * updated yet.
     */
    override fun invoke(it: Map<ObjectIdentifier, ObjectIdentifiable>): ActionsUseCase.ActionSnapshot<ObjectIdentifiable> =
        ActionsUseCase.ActionSnapshot(it.toMutableMap(), it.keys)
}
