/*
 * Gives a correlated subquery, keyed on event.serial, that comma-joins each event's category links
 * as event_categories.
 */
package app.data.schedule

object EventCategoriesSubquery {

    fun getQuery(): String {
        return "(SELECT Group_concat(event_event_category_links.event_category, \",\") FROM event_event_category_links WHERE event.serial = event_event_category_links.event) AS event_categories"
    }
}
