/*
 * Gives each Today list item the identity the adapter's diff uses to match rows.
 */
package today

interface TodayListItem {
    val itemId: Any
}
