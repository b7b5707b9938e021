/*
 * Holds a menu section's id, title and pinned flag for the menu.
 */
package navigation2

data class NavMenuSection(val id: Int,
                          val title: String,
                          val pinned: Boolean)
