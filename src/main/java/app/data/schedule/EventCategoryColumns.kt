/*
 * Lists event_category columns, then top_filter columns. The names are table-qualified, so the
 * query must join both tables.
 */
package app.data.schedule

internal object EventCategoryColumns {

    val COLUMNS: Array<String> = arrayOf(
        "event_category.serial",
        "event_category.name",
        "event_category.sort_order",
        "event_category.parent_ref",
        "event_category.top_filter_ref",
        "top_filter.serial",
        "top_filter.name",
        "top_filter.sort_order"
    )
}
