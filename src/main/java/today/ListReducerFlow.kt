/*
 * Adapts an untyped flow of item lists into a flow of reducers, each setting the header cards
 * through SetItemsReducer.
 */
package today

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListReducerFlow(
private val flow: Flow<Any?>,
):Flow<(TodayState) -> TodayState> {
	 
override suspend fun collect(collector: FlowCollector<(TodayState) -> TodayState>) {
		return flow.collect(ListReducerFlowCollector(collector))
	}
}
