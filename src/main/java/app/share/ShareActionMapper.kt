/*
 * Maps object identifiers to share actions. The session, invite_session and private_session types
 * give a Loaded action, and any other type gives an Empty one. toAction gives a Loading action for
 * a single identifier.
 */
package app.share

import action3.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable

class ShareActionMapper : ActionSource<ShareActionModel> {

    override fun toActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<ShareActionModel>> {
        // The whole list is mapped inside one deferred Observable.
        return Observable.defer {
            // Because of defer, the mapping runs again for each subscriber rather than when
            // toActions is called. An empty input list emits one empty list.
            Observable.just(objectIdentifiers).map { identifiers ->
                identifiers.map(::parseAction)
            }
        }
    }

    override fun loadAction(): Observable<ShareActionModel> {
        // Emits no action and completes at once.
        return Observable.empty()
    }

    override fun parseAction(objectIdentifier: ObjectIdentifier): ShareActionModel {
        val state = when (objectIdentifier.objectType.type) {
            "session",
            "invite_session",
            "private_session",
            -> ShareActionModel.ShareActionState.Loaded
            else -> ShareActionModel.ShareActionState.Empty
        }
        return ShareActionModel(objectIdentifier, state)
    }

    override fun toAction(objectIdentifier: ObjectIdentifier): ShareActionModel {
        // Used as a placeholder until parseAction has produced the final state.
        return ShareActionModel(objectIdentifier, ShareActionModel.ShareActionState.Loading)
    }
}
