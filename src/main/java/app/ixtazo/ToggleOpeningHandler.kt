/*
 * Emits, as a single item, a copy of the link action with isOpening flipped.
 */
package app.ixtazo

import action3.ActionHandler2
import app.linkaction2.LinkActionModel
import io.reactivex.Observable

class ToggleOpeningHandler : ActionHandler2<LinkActionModel> {

    override fun handle(action: LinkActionModel): Observable<LinkActionModel> =
        Observable.just(action.copy(isOpening = !action.isOpening))
}
