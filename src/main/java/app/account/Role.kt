/*
 * Role value pairing an id and a name, compared by both.
 */
package app.account

data class Role(val id: String, val name: String)
