/*
 * Turns grouped schedule data into ScheduleItem lists by routing each upstream value through the
 * view model's listTransformer via MapToListCollector.
 */
package today

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import schedule.ScheduleItem

class MapToListFlow(private val flow: Flow<Any?>, private val viewModel: TodayViewModel) : Flow<List<ScheduleItem>> {
	 
override suspend fun collect(collector: FlowCollector<List<ScheduleItem>>) {
		return flow.collect(MapToListCollector(collector,viewModel))
	}
}
