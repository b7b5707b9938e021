/*
 * Turns filter screen events into view actions and folds them into one shared view state stream.
 * Events from intents, starting with Clear, go through processIntent to action observables, and
 * scan calls each action's reduce with the previous state, seeded with initialState. The current
 * FilterManager lives in useCase: Initialize replaces it, and the other handlers read it, emitting
 * an Error action when it is null.
 */
package app.filters.screen

import app.filter.state.FilterViewState
import app.filter.state.FilterViewAction
import app.filter2.FilterValue
import app.filter3.FilterManager
import app.filter4.FilterDataViewModel
import app.filter4.FilterViewModel as FilterItemViewModel
import io.reactivex.Observable
import app.timerange.Filterable
import filters.FilterComponent
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import ui.filter.FilterEvent
import viewmodel.BaseViewModel

/**
 * Lifecycle-aware viewModel that accepts the view of intents
 * and interacts with use-cases to produce view data.
 */
open class FilterViewModel(protected open val filtersAppComponent: FilterComponent,
                                    protected open val transformer: FilterStateCombiner) : BaseViewModel<FilterEvent, FilterViewState, FilterViewAction>() {

    /**
     * Holds the upstream subscription made when the state stream gets its first subscriber;
     * dispose releases it, since autoConnect does not disconnect when observers leave.
     */
    protected var disposable: Disposable? = null
    override val initialIntent = FilterEvent.Clear
    override val initialState = FilterViewState(true)
    /**
     * Built once on first access; replay(1) hands each later subscriber the latest state instead
     * of restarting the event pipeline.
     */
    val filterViewState: Observable<FilterViewState> by lazy {
        intents.startWith(initialIntent)
            .flatMap { event -> processIntent(event) }
            .scan(initialState) { previousState, currentState -> currentState.reduce(previousState) }
            .subscribeOn(Schedulers.io())
            .replay(1)
            .autoConnect(1) { disposable = it }
    }
    /**
     * Stays null until an Initialize event names a filter the component's manager can find.
     */
    protected open var useCase: FilterManager? = null

    override fun processIntent(intent: FilterEvent): Observable<FilterViewAction> = when (intent) {
        is FilterEvent.Initialize -> changeFilter(intent)
        is FilterEvent.Update -> selectFilter(intent)
        is FilterEvent.UpdateState -> updateFilterSelection(intent)
        is FilterEvent.Refresh -> applyFilters()
        is FilterEvent.Clear -> Observable.just(FilterViewAction.Loading())
        is FilterEvent.Close -> getSelectedValues()
    }

    protected open fun getSelectedValues(): Observable<FilterViewAction> {
        // A local copy lets the open property be smart-cast after the null check.
        val useCase = useCase
        if (useCase == null) {
            return Observable.just(FilterViewAction.Error(Throwable("Use Case is null.")))
        }

        val selectedValues = useCase.filters.mapNotNull { it.selectedValues }

        return Observable.just(FilterViewAction.UpdateValues(selectedValues))
    }

    override fun dispose() {
        super.dispose()
        disposable?.dispose()
    }

    protected open fun applyFilters(): Observable<FilterViewAction> {
        // The use case is looked up when the filters are saved, not when this is built
        val saveFunc: (List<FilterItemViewModel>) -> Unit = { currentFilters ->
            useCase?.setValues(currentFilters.map { FilterValue(it.name, it.currentValue) })
        }
        return Observable.just(FilterViewAction.Save(saveFunc))
    }

    protected open fun changeFilter(intent: FilterEvent.Initialize): Observable<FilterViewAction> {
        // Repeating the current id yields nothing, so the running stream keeps going; a null id
        // while no manager is set also compares equal and yields nothing.
        if (useCase?.getId() == intent.filterId) return Observable.empty()
        useCase = intent.filterId?.let { filtersAppComponent.manager.getFilter(it) }
        val currentUseCase = useCase
        if (currentUseCase == null) {
            return Observable.just(FilterViewAction.Error(Throwable("Use Case for filter id ${intent.filterId} not found.")))
        }
        // combineLatest waits until both sources have emitted, then emits on each change; Loading
        // comes first, an error becomes one Error action that ends the stream, and an Initialize
        // for another id stops it.
        return Observables.combineLatest(transformer.combineFilters(currentUseCase),
                currentUseCase.observeFilterables())
            .map { buildViewState(currentUseCase, it) }
            .subscribeOn(Schedulers.io())
            .onErrorReturn { toErrorState(it) }
            .startWith(FilterViewAction.Loading())
            .takeUntil(intents.filter { it is FilterEvent.Initialize && it.filterId != intent.filterId })
    }

    protected open fun selectFilter(intent: FilterEvent.Update): Observable<FilterViewAction> {
        // The manager is captured now, so the counting function keeps using it even if a later
        // Initialize replaces useCase.
        val useCase = useCase ?: return Observable.just(FilterViewAction.Error(Throwable("Use Case is null.")))
        return Observable.just(FilterViewAction.Count(intent.index, intent.filterValue, { currentValues -> useCase.combinePredicates(currentValues) }))
    }

    protected open fun updateFilterSelection(intent: FilterEvent.UpdateState): Observable<FilterViewAction>{
        return Observable.just(FilterViewAction.UpdateFilterState(intent.index, intent.newState))
    }

    /**
     * selected holds the total number of filterables and matches counts those passing the
     * predicate built from every item's current value, e.g. 10 filterables with 3 passing give 10
     * and 3.
     */
    private fun buildViewState(filterManager: FilterManager, data: Pair<List<FilterItemViewModel>, List<Filterable>>): FilterViewAction {
        val viewModelList = data.first
        val countList = data.second
        val selectedValues = viewModelList.map { it.currentValue }

        val isValid = filterManager.combinePredicates(selectedValues)
        val selected = countList.size
        val matches = countList.count { isValid(it) }
        val model = FilterDataViewModel(viewModelList, selected, matches, countList)

        return FilterViewAction.SetFilterData(model)
    }

    private fun toErrorState(error: Throwable): FilterViewAction = FilterViewAction.Error(error)
}
