/*
 * Lists the three navigation phases; MapNavigationViewModel parcels a mode by its constant name.
 */
package app.map.model

enum class NavigationMode {
    PLANNING, NAVIGATE, CANCEL
}
