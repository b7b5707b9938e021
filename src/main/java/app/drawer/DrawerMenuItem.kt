/*
 * Holds one drawer menu link with its Nav, options object, order index and URI query.
 */
package app.drawer

import app.events.Nav
import org.json.JSONObject

data class DrawerMenuItem(
    val id: Int,
    val icon: String,
    val title: String,
    val nav: Nav,
    val options: JSONObject,
    val index: Int,
    val query: Map<String, String>?
) : DrawerItem
