/*
 * Exposes the stream of session lists that a source provides.
 */
package datasource

import io.reactivex.Flowable
import schedule.model.Session

interface ItemSource {
    val items: Flowable<List<Session>>
}
