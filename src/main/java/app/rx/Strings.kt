package app.rx

/**
 * The text on one line: each line break, with the indentation around it, becomes one space, so a
 * multi-line SQL statement reads as a single statement.
 */
fun flattenNewlines(text: String): String = text.trim().replace(Regex("\\s*\\R\\s*"), " ")
