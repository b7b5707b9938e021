package app.menu

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.drawer.DrawerItem
import app.drawer.DrawerMenuEntry
import app.drawer.DrawerMenuItem
import com.selbero.azimov.R
import menu.MenuStyles
import menu.PageState
import navmenu.NavMenuTheme

/**
 * Gives each drawer row its kind of holder: section headers their own, an item the holder that a
 * feature registered for its path in [pageState], else the standard row. A view type is the
 * index of its factory.
 */
open class MenuAdapter(private val pageState: PageState) {

    private val factories = mutableListOf(SectionFactory, MenuStyles.standard)

    open fun getViewType(item: DrawerItem): Int {
        val factory = when (item) {
            is DrawerMenuEntry -> SectionFactory
            is DrawerMenuItem -> pageState[item.nav.path] ?: MenuStyles.standard
            else -> MenuStyles.standard
        }
        if (factory !in factories) factories.add(factory)
        return factories.indexOf(factory)
    }

    open fun createViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolderBase =
        factories[viewType].createViewHolder(LayoutInflater.from(parent.context), parent)

    /** A section's title row. */
    private class SectionViewHolder(itemView: android.view.View) : MenuItemViewHolderBase(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val title: TextView = itemView.findViewById(R.id.title)

        override fun getIconView() = icon

        override fun getTitleView() = title

        override fun bind(menuItem: DrawerItem, theme: NavMenuTheme) {
            title.text = (menuItem as? DrawerMenuEntry)?.title
            title.setTextColor(theme.headerTextColor)
            title.isAllCaps = theme.headerTextUppercase
        }
    }

    private object SectionFactory : ViewHolderFactory {
        override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolderBase =
            SectionViewHolder(inflater.inflate(R.layout.drawer_menu_section, parent, false))
    }
}
