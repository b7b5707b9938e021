/*
 * Emits one SetHeaderReducer for each greeting received, so the downstream collector gets one
 * header update per greeting.
 */
package today

import app.today2.TodayGreeting
import kotlinx.coroutines.flow.FlowCollector

class ReducerFlowCollector(private val collector: FlowCollector<(TodayState) -> TodayState>) : FlowCollector<TodayGreeting> {
	 
override suspend fun emit(value: TodayGreeting) {
		collector.emit(SetHeaderReducer(value))
	}
}
