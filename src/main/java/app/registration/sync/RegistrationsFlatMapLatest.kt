/*
 * A suspend function object that emits every value of the given flow into the given collector and
 * returns once that flow completes.
 */
package app.registration.sync

import registration4.Registration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class RegistrationsFlatMapLatest : suspend (FlowCollector<Registration>, Flow<Registration>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Registration>, flow: Flow<Registration>) {
        collector.emitAll(flow)
    }
}
