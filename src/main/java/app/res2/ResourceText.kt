@file:JvmName("ResourceText")

package app.res2

/**
 * The event's text for key, or the text of the fallback resource when the event gives none.
 */
fun requireString(key: String, fallbackRes: Int): String = ClassNameHelper.getStringOrResource(key, fallbackRes)

/**
 * The event's text for key, or fallback when the event gives none.
 */
fun requireString(key: String, fallback: String): String = ClassNameHelper.getStringOrDefault(key, fallback)
