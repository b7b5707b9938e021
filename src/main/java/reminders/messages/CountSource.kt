/*
 * Source of an unread count emitted as an Observable stream.
 */
package reminders.messages

import io.reactivex.Observable

interface CountSource {
    fun unreadCount(): Observable<Int>
}
