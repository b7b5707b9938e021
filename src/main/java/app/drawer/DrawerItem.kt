/*
 * Sealed root type for every row shown in the navigation drawer.
 */
package app.drawer

sealed interface DrawerItem
