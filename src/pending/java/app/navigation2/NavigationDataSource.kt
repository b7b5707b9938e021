package app.navigation2

import es.h_2

/**
 * Every stream defaults to empty, so an implementation overrides only what it supplies.
 */
interface NavigationDataSource
{
    fun items(): h_2<NavigationItem> = h_2.H()

    fun roles(): h_2<NavigationRole> = h_2.H()

    fun sections(): h_2<NavigationSection> = h_2.H()
}
