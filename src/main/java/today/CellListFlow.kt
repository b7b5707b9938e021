/*
 * Wraps an untyped flow so that CellListCollector turns each upstream value into a list of
 * TodayListItem.
 */
package today

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CellListFlow(private val flow: Flow<Any?>, private val viewModel: TodayViewModel) : Flow<List<TodayListItem>> {
	 
override suspend fun collect(collector: FlowCollector<List<TodayListItem>>) {
		return flow.collect(CellListCollector(collector,viewModel))
	}
}
