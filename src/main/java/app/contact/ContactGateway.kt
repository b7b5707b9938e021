/*
 * Declares contact calls: a config load and a permission check returning booleans.
 */
package app.contact

import io.reactivex.Completable
import io.reactivex.Observable

interface ContactGateway {
    fun getConfig(): Completable
    fun checkPermission(hostedId: String, customerId: String): Observable<Boolean>
}
