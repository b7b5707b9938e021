/*
 * Converts navigation menu models into drawer rows; items get a prepared Nav, and sections are
 * copied field for field.
 */
package app.drawer

import app.events.Nav
import app.extensions.toJsonObjectOrEmpty
import app.links.UriParams
import navigation2.NavMenuItem
import navigation2.NavMenuSection

open class DrawerMenuMapper {

    open fun toDrawerMenuItem(item: NavMenuItem): DrawerItem {
        val options = item.options.toJsonObjectOrEmpty()
        val nav = Nav(item.uri)
        // Query parameters come from the raw URI, separately from the options added to the Nav
        // below.
        val params = UriParams.getParameters(item.uri)
        // The Nav gets the menu id and title before the options are added as params.
        nav.menuId = item.id
        nav.setMenuText(item.title)
        nav.addParams(options)
        return DrawerMenuItem(item.id, item.icon, item.title, nav, options, item.index, params)
    }

    open fun toDrawerMenuSection(section: NavMenuSection): DrawerMenuEntry = DrawerMenuSection(section.id, section.title, section.pinned)
}
