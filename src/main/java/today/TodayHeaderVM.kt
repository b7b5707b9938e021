/*
 * Holds the Today header's optional greeting and background images, plus its cards, which default
 * to an empty list.
 */
package today

import com.pritelor.library.feature.today.data.ImageAsset

data class TodayHeaderVM(
    val greeting: String? = null,
    val backgroundImage: List<ImageAsset>? = null,
    val cards: List<TodayListItem> = listOf(),
)
