package today

import kotlinx.coroutines.flow.FlowCollector
import schedule.ScheduleItem

class MapToListCollector(private val collector: FlowCollector<List<ScheduleItem>>, private val viewModel: TodayViewModel) : FlowCollector<Any?> {
	 
override suspend fun emit(value: Any?) {
		// Upstream values must be maps from ScheduleGroup to lists of ScheduleItem, or the cast throws.
		collector.emit(
			viewModel.listTransformer.mapGroupedSessions(value as Map<schedule2.ScheduleGroup, List<schedule2.ScheduleItem>>)
		)
	}
}
