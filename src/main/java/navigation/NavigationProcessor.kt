/*
 * Contract for an asynchronous step that turns one navigation view model into another.
 */
package navigation

import app.map.model.MapNavigationViewModel

import io.reactivex.rxjava3.core.Single

interface NavigationProcessor {
    fun process(navigationViewModel: MapNavigationViewModel): Single<MapNavigationViewModel>
}
