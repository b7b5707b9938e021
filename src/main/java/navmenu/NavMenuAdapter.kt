/*
 * Shows a list of drawer items in a RecyclerView. View types and view holders come from the
 * MenuAdapter factory, and each holder is bound with the shared menu theme. One position can be
 * marked as selected. The caller must set the selection before replacing the items, because only
 * setItems triggers a rebind.
 */
package navmenu

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuAdapter
import app.menu.MenuItemViewHolderBase
import app.drawer.DrawerItem

class NavMenuAdapter(
    private val theme: NavMenuTheme,
    private val factory: MenuAdapter) : RecyclerView.Adapter<MenuItemViewHolderBase>() {

    /**
     * -1 matches no position, so no row is selected until an index is set.
     */
    private var selectedIndex: Int = -1
    private var items: List<DrawerItem> = emptyList()


    // The number of items.
    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return factory.getViewType(items[position])
    }

    override fun onBindViewHolder(holder: MenuItemViewHolderBase, position: Int) {
        holder.bind(items[position], theme)
        // Both true and false are set on every bind, so a reused holder does not keep an old
        // selection.
        holder.itemView.isSelected = position == selectedIndex
    }

    // Create new views.
    // The factory creates the view holder for the given view type.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int): MenuItemViewHolderBase {
        return factory.createViewHolder(parent, viewType)
    }

    /**
     * Releases the holder and removes its click listener, clickable flag and tag, so nothing from
     * the last bound item is left when the holder is reused.
     */
    override fun onViewRecycled(holder: MenuItemViewHolderBase) {
        super.onViewRecycled(holder)

        holder.release()
        holder.itemView.setOnClickListener(null)
        holder.itemView.isClickable = false
        holder.itemView.tag = null
    }

    fun setItems(items: List<DrawerItem>) {
        this.items = items
        // Rebinds every visible row, which also applies any selectedIndex set before this call.
        notifyDataSetChanged()
    }

    /**
     * Triggers no refresh by itself; the new index appears only on the next bind.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }
}
