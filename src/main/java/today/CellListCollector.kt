package today

import kotlinx.coroutines.flow.FlowCollector

class CellListCollector(private val collector: FlowCollector<List<TodayListItem>>, private val viewModel: TodayViewModel) : FlowCollector<Any?> {
	 
override suspend fun emit(value: Any?) {
		// Upstream values must be lists of TodayCard; anything else fails the cast and ends
		// collection with an exception.
		collector.emit(viewModel.carouselTransformer.mapCards(value as List<app.today2.TodayCard>))
	}
}
