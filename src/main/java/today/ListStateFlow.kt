/*
 * Wraps an untyped flow so that its collectors receive one SetListReducer per upstream list, built
 * by ListStateCollector.
 */
package today

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListStateFlow(private val flow: Flow<Any?>) : Flow<(TodayState) -> TodayState> {
	 
override suspend fun collect(collector: FlowCollector<(TodayState) -> TodayState>) {
		return flow.collect(ListStateCollector(collector))
	}
}
