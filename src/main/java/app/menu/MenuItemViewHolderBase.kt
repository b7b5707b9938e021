package app.menu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.drawer.DrawerItem
import navmenu.NavMenuTheme

/**
 * A row of the navigation menu: shows one menu item in the menu's theme.
 */
abstract class MenuItemViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun getIconView(): ImageView

    abstract fun getTitleView(): TextView

    abstract fun bind(menuItem: DrawerItem, theme: NavMenuTheme)

    /**
     * Drops what the last bind held, before the row is reused.
     */
    open fun release() {}
}
