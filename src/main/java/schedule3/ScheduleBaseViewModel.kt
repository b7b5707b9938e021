/*
 * Base for schedule view models that turn AppAction intents into ScheduleViewState values. The
 * state stream is built once, on the first getScheduleViewState call, and shared by every later
 * subscriber. Subclasses supply applyInit and how intents are processed.
 */
package schedule3

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.action.AppAction
import app.schedule.AppComponent
import app.schedule.state.ScheduleViewAction
import app.schedule.state.ScheduleViewState
import navigation4.ListQuery
import io.reactivex.disposables.Disposable
import viewmodel.BaseViewModel

abstract class ScheduleBaseViewModel(
    protected val scheduleAppComponent: AppComponent,
    protected val transformer: SchedulePageMapper
) : BaseViewModel<AppAction, ScheduleViewState, ScheduleViewAction>() {
    // Folds every partial change into the previous view state
    private val viewStateLazy: Lazy<Observable<ScheduleViewState>> = lazy {
        // Runs on the io scheduler. replay(1) hands late subscribers the newest state, and
        // autoConnect(1) connects on the first subscriber and keeps the disposable for dispose().
        intents.startWith(initialIntent).flatMap { processIntent(it) }
            .scan(initialState) { previousState, currentState: ScheduleViewAction ->
                currentState.reduce(previousState)
            }
            .subscribeOn(Schedulers.io())
            .replay(1)
            .autoConnect(1) {
                subscription = it
            }
    }
    private var subscription: Disposable? = null

    /**
     * If the state stream was never requested, subscription is still null and only the base
     * dispose runs.
     */
    override fun dispose() {
        super.dispose()
        subscription?.dispose()
    }

    open fun getScheduleViewState(): Observable<ScheduleViewState> = viewStateLazy.value

    abstract fun applyInit(init: ListQuery)
}
