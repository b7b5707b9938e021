/*
 * Optional filter settings, where a null showOnNow keeps the filterer's own setting.
 */
package recommendations

data class Filter @JvmOverloads constructor(
    val showOnNow: Boolean?,
    val objectIds: List<String>? = null,
)
