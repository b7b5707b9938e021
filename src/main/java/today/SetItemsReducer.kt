/*
 * Swaps in a new header card list and leaves the greeting and background untouched.
 */
package today

class SetItemsReducer(
private val items: List<TodayListItem>,
):(TodayState) -> TodayState {
	 
override fun invoke(state: TodayState): TodayState {
		return state.copy(header = state.header.copy(cards = items))
	}
}
