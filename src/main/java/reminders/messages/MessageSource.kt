/*
 * Source of a stream of message lists to observe.
 */
package reminders.messages

import app.message.Message2
import io.reactivex.Observable

interface MessageSource {

    fun observeMessages(): Observable<List<Message2>>
}
