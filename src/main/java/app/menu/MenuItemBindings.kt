@file:JvmName("MenuItemBindings")

package app.menu

import android.util.TypedValue
import android.view.View
import app.drawer.DrawerMenuItem
import app.util.ImageLoader
import app.util.ReplaceInfoUtil
import navmenu.NavMenuTheme

/**
 * How a drawer row shows its item. The row carries the item as its tag and opens the item's
 * screen when tapped (the adapter clears both when it recycles the row).
 */
fun MenuItemViewHolderBase.bindMenuItem(menuItem: DrawerMenuItem) {
    itemView.tag = menuItem
    itemView.isClickable = true
    itemView.setOnClickListener { ReplaceInfoUtil.post(menuItem.nav) }
}

/** The title in the menu theme's text colour, size and case. */
fun MenuItemViewHolderBase.bindTitle(title: String, theme: NavMenuTheme) {
    val titleView = getTitleView()
    titleView.text = title
    titleView.setTextColor(theme.textColor)
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.textSize)
    titleView.isAllCaps = theme.textUppercase
}

/** The item's icon (a url), or no icon where the theme hides them. */
fun MenuItemViewHolderBase.bindIcon(icon: String, hideImage: Boolean) {
    val iconView = getIconView()
    iconView.visibility = if (hideImage) View.GONE else View.VISIBLE
    if (!hideImage) {
        ImageLoader.ImageRequest.load(iconView, icon).show()
    }
}
