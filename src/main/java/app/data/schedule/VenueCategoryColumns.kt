/*
 * Lists the venue_category columns to select: serial, name, sort order and parent reference.
 */
package app.data.schedule

internal object VenueCategoryColumns {

    val COLUMNS: Array<String> = arrayOf(
        "venue_category.serial",
        "venue_category.name",
        "venue_category.sort_order",
        "venue_category.parent_ref"
    )
}
