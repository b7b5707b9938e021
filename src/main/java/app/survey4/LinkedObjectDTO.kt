/*
 * A type and id pair that the loader converts into LinkedObject for answer lookups.
 */
package app.survey4

data class LinkedObjectDTO(
    val type: String,

    val id: String
)
