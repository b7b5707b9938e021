/*
 * Converts a flow of TodayGreeting values into reducers that update the header greeting and
 * background image, one reducer per greeting.
 */
package today

import app.today2.TodayGreeting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReducerFlow(
private val flow: Flow<TodayGreeting>,
):Flow<(TodayState) -> TodayState> {
	 
override suspend fun collect(collector: FlowCollector<(TodayState) -> TodayState>) {
		return flow.collect(ReducerFlowCollector(collector))
	}
}
