/*
 * Turns Airship's message-center inbox into two streams: its messages mapped to the app's message
 * type, and its unread count. Both come from inboxChanges, which reaches the inbox only once
 * Airship is ready, emits it again on every change, and removes its listener when the subscription
 * is disposed. Each subscriber gets its own listener and fetch.
 */
package feature

import app.message.DefaultMessage
import app.message.Message2
import com.urbanairship.UAirship
import com.urbanairship.messagecenter.Inbox
import com.urbanairship.messagecenter.Message
import com.urbanairship.messagecenter.MessageCenter
import com.urbanairship.push.PushMessage
import io.reactivex.Observable
import push.PushFeatureProvider

/**
 * The push inbox over Airship's message center: the inbox's messages and unread count, again
 * each time the inbox changes, once Airship flies.
 */
open class DefaultPushFeatureProvider : PushFeatureProvider {

    override val allMessageUseCase = PushFeatureProvider.UseCase { inboxChanges().map { it.messages.map(::toMessage) } }

    override val messages = PushFeatureProvider.UseCase { inboxChanges().map { it.unreadCount } }

    override val messageProcessor = PushFeatureProvider.MessageProcessor()

    private fun inboxChanges(): Observable<Inbox> = Observable.create { emitter ->
        UAirship.shared {
            val inbox = MessageCenter.shared().inbox
            val listener = Inbox.InboxListener { emitter.onNext(inbox) }
            inbox.addListener(listener)
            emitter.setCancellable { inbox.removeListener(listener) }
            // Also emits after the fetch, whatever its outcome, so a first value arrives even if
            // the inbox never changes.
            inbox.fetchMessages { emitter.onNext(inbox) }
        }
    }

    private fun toMessage(message: Message): Message2 = DefaultMessage(
        message.messageId, message.title ?: "", message.extras.getString(PushMessage.EXTRA_ALERT),
        message.sentDate, message.isRead, message.isDeleted, message.expirationDate)
}
