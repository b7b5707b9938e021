/*
 * A suspend function object that takes a reducer collector and emits exactly one
 * ConsumeTakeOverReducer built from its action, then returns.
 */
package today

import com.pritelor.library.feature.today.view.ScreenAction
import kotlinx.coroutines.flow.FlowCollector

class TakeOverActionConsumer(private val action: ScreenAction.ConsumeTakeOverAction) : suspend (FlowCollector<(TodayState) -> TodayState>) -> Unit {
	override suspend operator fun invoke(collector: FlowCollector<(TodayState) -> TodayState>) {
		collector.emit(ConsumeTakeOverReducer(action))
	}
}
