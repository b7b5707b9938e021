/*
 * Reactive handler that turns one action into an Observable of resulting actions.
 */
package action3

import io.reactivex.Observable

interface ActionHandler2<T : Action2> {
    fun handle(action: T): Observable<T>
}
