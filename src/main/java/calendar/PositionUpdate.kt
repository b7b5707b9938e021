/*
 * Pairs a position to scroll to with whether to scroll smoothly.
 */
package calendar

data class PositionUpdate<P : PageEntry>(val position: P, val smoothScroll: Boolean)
