/*
 * Describes an item that exposes a display label and an enabled flag.
 */
package app.consts

interface Selectable {
    val label: String
    val isEnabled: Boolean
}
