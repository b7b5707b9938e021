/*
 * Lists event columns, venue.name and the two category subqueries. The query must therefore supply
 * both an event table and a venue table.
 */
package app.data.schedule

internal object EventColumns {

    val COLUMNS: Array<String> = arrayOf(
        "event.serial",
        "event.name",
        "event.time_start",
        "event.time_stop",
        "venue.name",
        "event.picture_url",
        "event.subtitle",
        EventSelectColumns.getEventCategoriesQuery(),
        EventSelectColumns.getVenueCategoriesQuery(),
        "event.time_display"
    )
}
