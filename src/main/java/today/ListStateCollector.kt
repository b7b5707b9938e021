/*
 * Casts each upstream value to a list of ScheduleItem and emits a SetListReducer carrying that
 * list downstream.
 */
package today

import kotlinx.coroutines.flow.FlowCollector
import schedule.ScheduleItem

class ListStateCollector(private val collector: FlowCollector<(TodayState) -> TodayState>) : FlowCollector<Any?> {
	 
override suspend fun emit(value: Any?) {
		collector.emit(SetListReducer(value as List<ScheduleItem>))
	}
}
