package actions.integration.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the running accumulation of [upstream]: while nothing is accumulated yet a value
 * is mapped by [initial], otherwise it is folded into the accumulator by [operation].
 */
internal class ScanReduceFlow<T, R>(
    private val upstream: Flow<T>,
    private val initial: (T) -> R,
    private val operation: suspend (R, T) -> R
) : suspend (FlowCollector<R>) -> Unit {

    /**
     * Each call keeps its own accumulator, so separate collections never share state.
     */
    override suspend fun invoke(collector: FlowCollector<R>) {
        var accumulator: R? = null
        upstream.collect { value ->
            val current = accumulator
            // Null is the "nothing accumulated yet" marker, so if operation returns null the next
            // value goes through initial again.
            val next = if (current == null) initial(value) else operation(current, value)
            accumulator = next
            // Every step is emitted, including the first value mapped by initial.
            collector.emit(next)
        }
    }
}
