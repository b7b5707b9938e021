package feature.items

import app.message.Message2
import io.reactivex.Flowable

/**
 * Defines a class that can provide a stream of items.
 */
interface ItemsSource {
    /**
     * Each call may return a new stream; callers should not assume one is shared.
     */
    fun getItems(): Flowable<List<Message2>>
    val count: Flowable<Int>
}
