/*
 * Builds the two category subquery strings once, when the object first loads, and returns that
 * same text on every call.
 */
package app.data.schedule

internal object EventSelectColumns {

    private val eventCategoriesQuery: String = EventCategoriesSubquery.getQuery()
    private val venueCategoriesQuery: String = VenueCategoriesSubquery.getQuery()

    fun getEventCategoriesQuery(): String {
        return eventCategoriesQuery
    }

    fun getVenueCategoriesQuery(): String {
        return venueCategoriesQuery
    }
}
