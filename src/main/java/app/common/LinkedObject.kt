/*
 * Pairs a type string with an id; equality compares both.
 */
package app.common

data class LinkedObject(val type: String, val id: String)
