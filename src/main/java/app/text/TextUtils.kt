/*
 * Strips the common indentation and blank edge lines, then replaces each newline with a space.
 */
package app.text

fun String.collapseNewlines() = trimIndent().replace("\n", " ")
