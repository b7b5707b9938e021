/*
 * Displays the Today list in a RecyclerView. Items are diffed off the main thread by itemId for
 * identity and by equality for content. Three carousel card types get fixed negative view types.
 * Every other item class gets a view type equal to its position in transformerMap, and that map
 * builds the matching holder.
 */
package today

import actions.menu.ActionViewProvider
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.actions.layout.ActionLayoutConfig
import com.pritelor.library.feature.today.view.ScreenAction

open class TodayListAdapter
(
    private val actionViewRecycler: ActionViewProvider,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (ScreenAction) -> Unit,
    private val transformerMap: Map<Class<TodayListItem>, (ViewGroup,  ActionViewProvider, ActionLayoutConfig, (ScreenAction) -> Unit) -> TodayListItemVH<*, *>>,
) : ListAdapter<TodayListItem, TodayListItemVH<*, *>>(
    AsyncDifferConfig.Builder(
        object : DiffUtil.ItemCallback<TodayListItem>() {
            // This relies on data-class equality, so a change to any field rebinds the row.
            override fun areContentsTheSame(oldItem: TodayListItem, newItem: TodayListItem): Boolean {
                return oldItem == newItem
            }

            // Matching by itemId lets a card keep its row when its contents change.
            override fun areItemsTheSame(oldItem: TodayListItem, newItem: TodayListItem): Boolean {
                return oldItem.itemId == newItem.itemId
            }
        }
    ).build()
) {

    override fun onCurrentListChanged(previousList: MutableList<TodayListItem>, currentList: MutableList<TodayListItem>) {
        // The list went from only the link card to several items that end with it
        if (previousList.size == 1 && previousList[0].itemId == SharedInstanceHolderB &&
            currentList.size > 1 && currentList.last().itemId == SharedInstanceHolderB) {
            // This redraws every row, not only the ones the diff reports as changed.
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: TodayListItemVH<*, *>, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TodayListItemVH<*, *> {
        val holder = when (viewType) {
            INDEX_SECTION_GENERIC_CAROUSEL -> {
                GenericCarouselViewHolder(
                    parent,
                    onClick
                )
            }

            INDEX_SECTION_ACTION_CAROUSEL -> {
                ActionCarouselViewHolder(
                    parent,
                    actionViewRecycler,
                    actionLayoutConfig,
                    onClick
                )
            }

            INDEX_SECTION_SESSION_CAROUSEL -> {
                SessionCarouselViewHolder(
                    parent,
                    actionViewRecycler,
                    actionLayoutConfig,
                    onClick
                )
            }

            else -> {
                // Keys and values of the same map iterate in matching order, so view type n picks
                // the factory paired with the n-th key. For example, an item whose class is the
                // second key gets type 1 and is built by the second value.
                transformerMap.values.toList().getOrNull(viewType)
                    ?.invoke(parent, actionViewRecycler, actionLayoutConfig, onClick)
            }
        }

        // A negative or out-of-range type that matches no case leaves holder null and ends here.
        return holder ?: throw IllegalArgumentException("Unknown view type: $viewType")
    }

    override fun getItemViewType(position: Int) : Int {
        val item = getItem(position)
        return when(item) {
            is GenericCarouselCardVM -> INDEX_SECTION_GENERIC_CAROUSEL
            is TemporalCarouselCardVM -> INDEX_SECTION_SESSION_CAROUSEL
            is SessionCarouselCardVM -> INDEX_SECTION_ACTION_CAROUSEL
            else -> {
                // This matches the item's exact runtime class, so a subclass of a registered key
                // is not found and throws below.
                val index = transformerMap.keys.indexOf(item.javaClass)

                if (index > -1) {
                    index
                } else {
                    throw IllegalArgumentException("Unknown item: ${item::class}")
                }
            }
        }
    }

    companion object {
        /**
         * These are negative so they cannot collide with the transformerMap indices, which start
         * at 0.
         */
        private const val INDEX_SECTION_GENERIC_CAROUSEL = -1
        private const val INDEX_SECTION_SESSION_CAROUSEL = -2
        private const val INDEX_SECTION_ACTION_CAROUSEL = -3
    }
}
