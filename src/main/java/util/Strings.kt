package util

/**
 * True for a string with at least one character, as AppUtil.hasText.
 */
fun String?.hasText(): Boolean = !isNullOrEmpty()
