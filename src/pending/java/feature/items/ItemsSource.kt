package feature.items

import app.message.Message2
import es.h_2

/**
 * Defines a class that can provide a stream of items.
 */
interface ItemsSource {
    /**
     * Each call may return a new stream; callers should not assume one is shared.
     */
    fun getItems(): h_2<List<Message2>>
    val count: h_2<Int>
}
