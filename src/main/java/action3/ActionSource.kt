/*
 * Produces actions from ObjectIdentifiers: toAction and parseAction build one, toActions maps a
 * list of identifiers to an Observable of lists, and loadAction streams actions.
 */
package action3

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable

interface ActionSource<T : Action2> {
    fun toAction(id: ObjectIdentifier): T
    fun toActions(ids: List<ObjectIdentifier>): Observable<List<T>>
    fun loadAction(): Observable<T>
    @Throws(InterruptedException::class)
    fun parseAction(id: ObjectIdentifier): T
}
