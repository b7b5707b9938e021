/*
 * Shows a carousel card with a time subtitle, a title and a row of action buttons, and turns every
 * tap into a ScreenAction passed to onClick. The init block sets up the action row once per
 * holder. It shares the given ActionViewProvider, wraps each tapped action in an ExecuteAction
 * marked with the Carousel layout mode, and lays the row out with an ActionRowPresenter built from
 * the configured primary actions. bindView then fills the views for each item and makes a tap on
 * the card itself open an event deep link.
 */
package today

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import actions.menu.ActionRowPresenter
import actions.menu.ActionViewProvider
import app.actions.layout.ActionLayoutConfig
import app.ui.binding.ActionRowBinding
import com.pritelor.library.feature.today.view.ScreenAction

class ActionCarouselViewHolder(
    parent: ViewGroup,
    private val actionViewRecycler: ActionViewProvider,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (ScreenAction) -> Unit
) :
    TodayListItemVH<ActionRowBinding, GenericCarouselCardVM>(
        ActionRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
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

    override fun bindView(binding: ActionRowBinding, item: TodayListItem) {
        // Items of any other type return early, leaving the views with whatever they showed
        // before.
        if (item !is SessionCarouselCardVM) return
        binding.subtitleView.text = item.time.first
        // item.time holds the shown text first and an optional spoken description second.
        binding.subtitleView.contentDescription = item.time.second
        binding.titleView.text = item.body
        // A null action map is replaced by an empty one, so setActions is still called on every
        // bind.
        binding.actionRow.setActions(item.actions ?: mapOf())
        // The listener is set again on each bind so that it captures the current item. For
        // example, an item whose id is abc builds the path /event with the query serial=abc.
        binding.root.setOnClickListener {
            onClick(
                ScreenAction.DeepLinkAction2(
                    Uri.Builder()
                        .path("/event")
                        .appendQueryParameter("serial", item.itemId.id)
                        .build()
                )
            )
        }
    }
}
