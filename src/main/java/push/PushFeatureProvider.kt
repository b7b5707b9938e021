package push

import app.message.Message2
import io.reactivex.Observable
import java.util.Date

/**
 * The push inbox's data: its messages (again on each change), the count of unread ones (the
 * menu's badge), and the processor the listed messages pass through.
 */
interface PushFeatureProvider {
    val allMessageUseCase: UseCase<List<Message2>>

    val messages: UseCase<Int>

    val messageProcessor: MessageProcessor

    fun interface UseCase<T> {
        fun execute(): Observable<T>
    }

    /**
     * Keeps the messages the inbox lists: not deleted, not expired, newest first.
     */
    open class MessageProcessor {
        open fun process(messages: List<Message2>): List<Message2> {
            val now = Date()
            return messages.filter { !it.isDeleted() && it.getExpiry()?.after(now) != false }
                .sortedByDescending { it.getTimeSent() }
        }
    }
}
