/*
 * Builds an analytics event for a side menu tap, copying the item's link, title, query, options
 * and id into a fixed property map once at construction.
 */
package menu

import app.analytics2.Event
import app.drawer.DrawerMenuItem

class SideMenuClickEvent(drawerMenuItem: DrawerMenuItem) : Event {
    override val name: String = "side_menu_navigation_click.v1"
    private val attributes: Map<String, Any?>

    init {
        // An empty query becomes null, the same as a missing one.
        val params = drawerMenuItem.query?.takeIf { it.isNotEmpty() }
        // Options with no entries yield null; otherwise each key is copied with its value.
        val options = drawerMenuItem.options
            .takeIf { it.length() != 0 }
            ?.run { keys().asSequence().associateWith { get(it) } }

        attributes = mapOf(
            "link" to drawerMenuItem.nav.urlString(true),
            "title" to drawerMenuItem.title,
            "params" to params,
            "options" to options,
            "menuItemId" to drawerMenuItem.id
        )
    }

    override val properties: Map<String, Any?>
        get() = attributes
}
