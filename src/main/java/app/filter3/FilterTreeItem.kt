/*
 * Named, grouped option that can nest child options to any depth.
 */
package app.filter3

data class FilterTreeItem(
    val id: String,
    val name: String,
    val groupName: String,
    val children: List<FilterTreeItem>
)
