/*
 * Replaces only the header's greeting and background image and keeps its cards and every other
 * TodayState field unchanged.
 */
package today

import app.today2.TodayGreeting

class SetHeaderReducer(
	private val greeting: TodayGreeting,
) : (TodayState) -> TodayState {
	override fun invoke(state: TodayState): TodayState {
		return state.copy(
			header = state.header.copy(
				greeting = greeting.greeting,
				backgroundImage = greeting.backgroundImage,
			)
		)
	}

}
