/*
 * Declares one call that yields the primary and secondary action grouping as an
 * ActionLayoutConfig.
 */
package app.actions.layout

interface ActionLayoutProvider {
    fun getLayoutConfig(): ActionLayoutConfig
}
