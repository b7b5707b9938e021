package app.eventbus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The app's event stream: what is published goes to every collector of events() at that time.
 */
open class EventRepository {
    private val stream = MutableSharedFlow<EventBusEvent>(extraBufferCapacity = 64)

    open fun publish(event: EventBusEvent) {
        stream.tryEmit(event)
    }

    open fun events(): Flow<EventBusEvent> = stream.asSharedFlow()
}
