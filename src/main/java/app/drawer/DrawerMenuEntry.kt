/*
 * Sealed kind of drawer row that always exposes a title.
 */
package app.drawer

sealed interface DrawerMenuEntry : DrawerItem {
    val title: String
}
