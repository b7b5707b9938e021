package navigation

import app.map.model.NavigationViewModel

import io.reactivex.rxjava3.core.Single

/**
 * Takes a view model and emits an updated copy, possibly after async work.
 */
interface NavigationProcessor {
    fun process(navigationViewModel: NavigationViewModel): Single<NavigationViewModel>
}
