package schedule3

import io.reactivex.schedulers.Schedulers
import app.action.AppAction
import app.schedule.AppComponent
import app.schedule.state.ScheduleViewAction
import app.schedule.state.ScheduleViewState
import navigation4.ListQuery
import `is`.b_2
import viewmodel.BaseViewModel

/**
 * Shared base for schedule view models: owns the reducer stream and its subscription.
 */
abstract class ScheduleBaseViewModel(
    protected val scheduleAppComponent: AppComponent,
    protected val transformer: SchedulePageMapper
) : BaseViewModel<AppAction, ScheduleViewState, ScheduleViewAction>() {
    // Folds every partial change into the previous view state
    private val viewStateLazy: Lazy<es.r_2<ScheduleViewState>> = lazy {
        intentSubject.G0(initialIntent).T { processIntent(it) }
            .z0(initialState) { previousState, currentState: ScheduleViewAction ->
                currentState.reduce(previousState)
            }
            .subscribeOn(Schedulers.io())
            .y0(1)
            .i1(1) {
                subscription = it
            }
    }
    private var subscription: b_2? = null

    override fun dispose() {
        super.dispose()
        subscription?.dispose()
    }

    /**
     * Repeated calls return the same shared stream, not a new pipeline.
     */
    open fun getScheduleViewState(): es.r_2<ScheduleViewState> = viewStateLazy.value

    abstract fun applyInit(init: ListQuery)
}
