/*
 * Immutable data for a generic carousel card, exposing its id as the list item id.
 */
package today

import com.pritelor.library.feature.today.view.ScreenAction

data class GenericCarouselCardVM(
    private val id: Any,
    val header: String,
    val body: String,
    val action: String,
    val intent: ScreenAction
) : TodayListItem {

    override val itemId get() = id

}
