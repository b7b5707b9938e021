/*
 * Binds the drawer's two RecyclerViews, one for the regular menu and one for the pinned menu. Each
 * gets its own NavMenuAdapter, and both share one theme. NavMenuPresenter calls the two update
 * methods with a new list and the selected index.
 */
package navmenu

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selbero.azimov.model.ThemeResources
import view.BaseView
import app.navigation.NavigationComponent
import app.res2.ResIdsFirst
import app.res2.ResourceIds
import app.drawer.DrawerItem

class NavMenuView(
    component: NavigationComponent,
    activity: Activity,
    leftDrawer: ViewGroup
) : BaseView {

    val itemsRecycler: RecyclerView

    val pinnedRecycler: RecyclerView

    private var itemsAdapter: NavMenuAdapter
    private var pinnedAdapter: NavMenuAdapter

    init {
        // !! throws at construction if the drawer layout lacks either RecyclerView id.
        itemsRecycler = leftDrawer.findViewById<RecyclerView>(ResourceIds.rv_menu_items)!!
        pinnedRecycler = leftDrawer.findViewById<RecyclerView>(ResourceIds.rv_pinned_menu_items)!!


        val theme = component.createMenuTheme(activity)

        itemsAdapter = NavMenuAdapter(theme, component.createMenuAdapter())
        // Each adapter gets its own factory from createMenuAdapter, so the two lists share no
        // holder-creation state.
        pinnedAdapter = NavMenuAdapter(theme, component.createMenuAdapter())

        itemsRecycler.adapter = itemsAdapter
        val itemsLayoutManager = LinearLayoutManager(activity)
        // Auto-measure lets each list size itself from its items, so both can share one drawer.
        itemsLayoutManager.isAutoMeasureEnabled = true
        itemsRecycler.layoutManager = itemsLayoutManager

        pinnedRecycler.adapter = pinnedAdapter
        val pinnedLayoutManager = LinearLayoutManager(activity)
        pinnedLayoutManager.isAutoMeasureEnabled = true
        pinnedRecycler.layoutManager = pinnedLayoutManager

        val drawable = theme.divider
        // Each list gets its own DividerItemDecoration, but both use the same theme drawable. With
        // no divider drawable, neither list gets a decoration.
        if (null != drawable) {
            val itemsDivider = DividerItemDecoration(activity, itemsLayoutManager.orientation)
            val pinnedDivider = DividerItemDecoration(activity, pinnedLayoutManager.orientation)
            itemsDivider.setDrawable(drawable)
            pinnedDivider.setDrawable(drawable)
            itemsRecycler.addItemDecoration(itemsDivider)
            pinnedRecycler.addItemDecoration(pinnedDivider)
        }

        // Only the pinned list gets a themed background.
        pinnedRecycler.background = ThemeResources.DrawableBuilder.create(activity)
            .withResource(ResIdsFirst.pinnedMenuBackground)
            .build()
    }

    fun updateItems(items: List<DrawerItem>, index: Int) {
        // The index is set before setItems, so the full rebind in setItems draws the new
        // selection.
        itemsAdapter.setSelectedIndex(index)
        itemsAdapter.setItems(items)
        // Brings the selected row into view after the new items are set.
        itemsRecycler.scrollToPosition(index)
    }

    fun updatePinnedItems(items: List<DrawerItem>, index: Int) {
        pinnedAdapter.setSelectedIndex(index)
        pinnedAdapter.setItems(items)
        // Brings the selected pinned row into view after the new items are set.
        pinnedRecycler.scrollToPosition(index)
    }

    fun release() {

    }
}
