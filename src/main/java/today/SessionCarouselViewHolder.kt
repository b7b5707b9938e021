/*
 * Shows a card with a time subtitle, a title and an action row, and binds TemporalCarouselCardVM
 * items. Its setup matches ActionCarouselViewHolder: tapped actions become ExecuteAction values
 * with the Carousel source, and the row is laid out by an ActionRowPresenter of the primary
 * actions. A tap on the card opens the item's own uri.
 */
package today

import android.view.LayoutInflater
import android.view.ViewGroup
import actions.menu.ActionRowPresenter
import actions.menu.ActionViewProvider
import app.actions.layout.ActionLayoutConfig
import app.ui.binding.ActionRowCardBinding
import com.pritelor.library.feature.today.view.ScreenAction

class SessionCarouselViewHolder(
    parent: ViewGroup,
    private val actionViewRecycler: ActionViewProvider,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (ScreenAction) -> Unit
) :
    TodayListItemVH<ActionRowCardBinding, GenericCarouselCardVM>(
        ActionRowCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    ) {

    init {
        with(binding.actionRow) {
            recycler = actionViewRecycler
            actionOnClick = { actionClicked ->
                onClick(
                    ScreenAction.ExecuteAction(
                        actionModel = actionClicked,
                        source = ScreenAction.LayoutMode.Carousel
                    )
                )
            }
            layoutManager = ActionRowPresenter(actionLayoutConfig.primaryActions, emptySet())
        }
    }

    override fun bindView(binding: ActionRowCardBinding, item: TodayListItem) {
        // Other item types return early without touching the views.
        if (item !is TemporalCarouselCardVM) return
        binding.subtitleView.text = item.time.first
        binding.subtitleView.contentDescription = item.time.second
        binding.titleView.text = item.body
        // A null action map is passed as an empty one.
        binding.actionRow.setActions(item.actions ?: mapOf())
        binding.root.setOnClickListener {
            // A card with no uri ignores taps. Otherwise its uri is passed unchanged in a
            // DeepLinkAction2, unlike the event link that ActionCarouselViewHolder builds.
            item.uri?.let { iItem ->
                onClick(
                    ScreenAction.DeepLinkAction2(
                        iItem
                    )
                )
            }
        }
    }
}
