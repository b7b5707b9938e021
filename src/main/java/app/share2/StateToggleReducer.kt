/*
 * Handles a share action by swapping its state between Loaded and Invoked and emitting the copy as
 * a single-item Observable; any other state passes through unchanged.
 */
package app.share2

import action3.ActionHandler2
import app.share.ShareActionModel
import app.share.ShareActionModel.ShareActionState
import io.reactivex.Observable

class StateToggleReducer : ActionHandler2<ShareActionModel> {
    override fun handle(action: ShareActionModel): Observable<ShareActionModel> {
        val newState = when (action.state) {
            ShareActionState.Loaded -> ShareActionState.Invoked
            ShareActionState.Invoked -> ShareActionState.Loaded
            else -> action.state
        }

        return Observable.just(action.copy(state = newState))
    }
}
