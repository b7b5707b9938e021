/*
 * Gives a correlated subquery, keyed on event.venue, that comma-joins that venue's category links
 * as venue_categories.
 */
package app.data.schedule

object VenueCategoriesSubquery {

    fun getQuery(): String {
        return "(SELECT Group_concat(venue_venue_category_links.venue_category, \",\") FROM venue_venue_category_links WHERE event.venue = venue_venue_category_links.venue) AS venue_categories"
    }
}
