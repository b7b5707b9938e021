/*
 * Declares the three navigation streams a source can supply, each defaulting to an empty Flowable.
 */
package app.navigation2

import io.reactivex.Flowable

interface NavigationDataSource
{
    fun items(): Flowable<NavigationItem> = Flowable.empty()

    fun roles(): Flowable<NavigationRole> = Flowable.empty()

    fun sections(): Flowable<NavigationSection> = Flowable.empty()
}
