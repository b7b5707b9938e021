/*
 * Binds a drawer menu entry for surveys. Title and icon are set through the shared helpers using
 * the theme. If the entry's nav params lack obj_types or id, they are filled with obj_types
 * "event" and the id from the app info that AppInfoProvider supplies.
 */
package survey

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.drawer.DrawerMenuItem
import app.drawer.DrawerItem
import app.menu.MenuItemViewHolderBase
import app.menu.bindIcon
import app.menu.bindMenuItem
import app.menu.bindTitle
import app.res.R
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import navmenu.NavMenuTheme
import org.json.JSONObject

/**
 * View holder for the survey menu item
 */
class SurveyMenuViewHolder(itemView: View,
                           private val product: ProductCore
) : MenuItemViewHolderBase(itemView) {

    /**
     * Views are looked up once, when the holder is built; the layout must contain the icon and
     * title ids, or these casts fail.
     */
    private val imageView = itemView.findViewById(R.id.icon) as ImageView
    private val titleView = itemView.findViewById(R.id.title) as TextView

    override fun getIconView(): ImageView {
        return imageView
    }

    override fun getTitleView(): TextView {
        return titleView
    }

    override fun bind(menuItem: DrawerItem, theme: NavMenuTheme) {
        // Other DrawerItem kinds are left unbound.
        if (menuItem is DrawerMenuItem) {
            bindMenuItem(menuItem)
            bindTitle(menuItem.title, theme)
            bindIcon(menuItem.icon, theme.hideImage)

            // must have an obj_types and id specified, otherwise use the root one
            if (menuItem.nav.getParam("obj_types") == "" || menuItem.nav.getParam("id") == "") {
                val c = product.getComponent(AppInfoProvider::class.java)
                val url = JSONObject()
                url.put("obj_types", "event")
                url.put("id", c.appInfo.id)
                menuItem.nav.addParams(url)
            }
        }
    }


}
