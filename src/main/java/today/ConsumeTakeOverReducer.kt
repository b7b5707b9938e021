/*
 * Turns a consume-take-over action into a state reducer that dismisses that action from
 * takeOverRenderState and then removes the LayoutMode tag.
 */
package today

import com.pritelor.library.feature.today.view.ScreenAction

class ConsumeTakeOverReducer(private val action: ScreenAction.ConsumeTakeOverAction) : (TodayState) -> TodayState {
	 
override fun invoke(state: TodayState):TodayState {
		return state.copy(takeOverRenderState = state.takeOverRenderState.dismissAction(action.takeOverAction).removeTag(ScreenAction.LayoutMode))
	}
}
