/*
 * Domain-side object type, where subtype is optional and null by default.
 */
package recommendations

data class ObjectTypeDTO(
    val type: String,
    val subtype: String? = null
)
