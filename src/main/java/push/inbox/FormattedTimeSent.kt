/*
 * Pairs the visible sent-time label with its spoken accessibility text.
 */
package push.inbox

data class FormattedTimeSent(val text: String, val contentDescription: String)
