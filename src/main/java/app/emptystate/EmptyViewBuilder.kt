package app.emptystate

import com.selbero.azimov.view.emptyview.EmptyView
import schedule2.UrlTyped

/**
 * Fills an [EmptyView] based on the current schedule tab.
 */
interface EmptyViewBuilder {

    /**
     * Sets up the provided [EmptyView] based on the tab.
     * @param [tab] the current (Schedule) tab
     * @param [emptyView] the empty view to be updated
     * @param [action] invoked when the user clicks the action of the empty view
     */
    fun buildEmptyView(tab: UrlTyped?, emptyView: EmptyView, action: (() -> Unit)? = null)
}
