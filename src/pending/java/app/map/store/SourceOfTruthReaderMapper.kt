/*
 * A suspend function object that collects the given flow into the collector, through a
 * BarrierCollector built with the flag and error.
 */
package app.map.store

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SourceOfTruthReaderMapper<Input, Output>(
    private val flow: Flow<Input>,
    private val flag: Boolean,
    private val error: Throwable?,
) : suspend (FlowCollector<Output>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Output>) {
        flow.collect(BarrierCollector(collector, flag, error))
    }
}
