/*
 * Installs a new schedule list and resets takeOverRenderState to Idle, replacing whatever
 * take-over render state was there.
 */
package today

import schedule.ScheduleItem
import app.schedule.state.RenderState

class SetListReducer(private val items: List<ScheduleItem>):(TodayState) -> TodayState {
	 
override fun invoke(state: TodayState): TodayState {
		return state.copy(list = items, takeOverRenderState = RenderState.Idle)
	}
}
