/*
 * Builds a reducer that adds an action to takeOverRenderState and stores the given mode under the
 * LayoutMode tag, the tag that ConsumeTakeOverReducer removes.
 */
package today

import action3.Action2
import com.pritelor.library.feature.today.view.ScreenAction

class ItemUpdateReducer(private val action: Action2, private val mode: ScreenAction.LayoutMode) : (TodayState) -> TodayState {
	 
override fun invoke(state: TodayState):TodayState {
		val renderState = state.takeOverRenderState.addAction(action)
		renderState.putTag(ScreenAction.LayoutMode, mode)
		return state.copy(takeOverRenderState = renderState)
	}
}
