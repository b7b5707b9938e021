/*
 * Plain holder for a source with an object type and an optional subtype.
 */
package recommendations

data class SyncDTO(
    val source: String,
    val type: String,
    val subtype: String?
)
