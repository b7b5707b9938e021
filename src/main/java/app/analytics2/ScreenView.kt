/*
 * Data a screen view carries: name, optional title, path and properties.
 */
package app.analytics2

interface ScreenView {
    val name: String
    val title: String?
    val path: String
    val properties: Map<String, Any?>
}
