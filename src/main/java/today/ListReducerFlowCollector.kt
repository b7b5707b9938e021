/*
 * Wraps each upstream value, which must be a List or the cast throws, in a SetItemsReducer.
 */
package today

import kotlinx.coroutines.flow.FlowCollector

class ListReducerFlowCollector(
private val collector: FlowCollector<(TodayState) -> TodayState>,
):FlowCollector<Any?> {
	 
override suspend fun emit(value: Any?) {
		collector.emit(SetItemsReducer(value as List<TodayListItem>))
	}
}
