package app.filters.screen

import app.filter.state.FilterViewState
import app.filter.state.PartialFilterViewState
import app.filter2.FilterValue
import app.filter3.FilterManager
import app.filter4.FilterDataViewModel
import app.filter4.FilterItemViewModel
import io.reactivex.Observable
import filterable.FilterableItem
import filters.FilterComponent
import gt.d_2
import io.reactivex.schedulers.Schedulers
import `is`.b_2
import ui.filter.FilterEvent
import viewmodel.BaseViewModel

/**
 * Lifecycle-aware viewModel that accepts the view of intents
 * and interacts with use-cases to produce view data.
 */
internal open class FilterViewModel(protected open val filtersAppComponent: FilterComponent,
                                    protected open val transformer: FilterStateCombiner) : BaseViewModel<FilterEvent, FilterViewState, PartialFilterViewState>() {

    /**
     * Holds the subscription made when the state stream first connects, so dispose() can end it.
     */
    protected var disposable: b_2? = null
    override val initialIntent = FilterEvent.Clear
    override val initialState = FilterViewState(true)
    /**
     * Starts with initialIntent so the first subscriber gets a reduced state, folds partial states
     * onto the previous one, and shares the latest state with later subscribers.
     */
    val filterViewState: Observable<FilterViewState> by lazy {
        intents.G0(initialIntent)
            .T { event -> handleIntent(event) }
            .z0(initialState) { previousState, currentState -> currentState.reduce(previousState) }
            .subscribeOn(Schedulers.io())
            .y0(1)
            .i1(1) { disposable = it }
    }
    protected open var useCase: FilterManager? = null

    /**
     * Every FilterEvent maps to exactly one partial state stream; Clear only emits Loading.
     */
    override fun handleIntent(intent: FilterEvent): Observable<PartialFilterViewState> = when (intent) {
        is FilterEvent.Initialize -> changeFilter(intent)
        is FilterEvent.Update -> selectFilter(intent)
        is FilterEvent.UpdateState -> updateFilterSelection(intent)
        is FilterEvent.Refresh -> applyFilters()
        is FilterEvent.Clear -> Observable.just(PartialFilterViewState.Loading())
        is FilterEvent.Close -> getSelectedValues()
    }

    /**
     * Emits an Error state rather than throwing when no use case has been set by an Initialize
     * event.
     */
    protected open fun getSelectedValues(): Observable<PartialFilterViewState> {
        val useCase = useCase
        if (useCase == null) {
            return Observable.just(PartialFilterViewState.Error(Throwable("Use Case is null.")))
        }

        // Filters whose selectedValues is null are left out, so the list can be shorter than the
        // filter list.
        val selectedValues = useCase.filters.mapNotNull { it.selectedValues }

        return Observable.just(PartialFilterViewState.UpdateValues(selectedValues))
    }

    override fun dispose() {
        super.dispose()
        disposable?.dispose()
    }

    protected open fun applyFilters(): Observable<PartialFilterViewState> {
        // The use case is looked up when the filters are saved, not when this is built
        val saveFunc: (List<FilterItemViewModel>) -> Unit = { currentFilters ->
            useCase?.save(currentFilters.map { FilterValue(it.name, it.currentValue) })
        }
        return Observable.just(PartialFilterViewState.Apply(saveFunc))
    }

    protected open fun changeFilter(intent: FilterEvent.Initialize): Observable<PartialFilterViewState> {
        // Initializing again with the same filter id emits nothing and keeps the current
        // subscription's state.
        if (useCase?.filterId() == intent.filterId) return Observable.M()
        // A null filter id clears the use case, which then yields the Error state below.
        useCase = intent.filterId?.let { filtersAppComponent.getManager().getUseCase(it) }
        val currentUseCase = useCase
        if (currentUseCase == null) {
            return Observable.just(PartialFilterViewState.Error(Throwable("Use Case for filter id ${intent.filterId} not found.")))
        }
        // Emits Loading first, then a SetFilterData for each combined emission of filter items and
        // matching items; errors end the stream as an Error state.
        return d_2.a(transformer.combineFilters(currentUseCase),
                currentUseCase.observeItems())
            .map { buildViewState(currentUseCase, it) }
            .subscribeOn(Schedulers.io())
            .v0 { toErrorState(it) }
            .G0(PartialFilterViewState.Loading())
    }

    protected open fun selectFilter(intent: FilterEvent.Update): Observable<PartialFilterViewState> {
        // The captured use case is the one current now, not when the matcher lambda runs.
        val useCase = useCase ?: return Observable.just(PartialFilterViewState.Error(Throwable("Use Case is null.")))
        return Observable.just(PartialFilterViewState.Count(intent.index, intent.filterValue, { currentValues -> useCase.createMatcher(currentValues) }))
    }

    protected open fun updateFilterSelection(intent: FilterEvent.UpdateState): Observable<PartialFilterViewState>{
        return Observable.just(PartialFilterViewState.UpdateFilterState(intent.index, intent.newState))
    }

    /**
     * Counts how many items pass the matcher built from the current filter values; with 10 items
     * and 4 passing, selected is 10 and matches is 4.
     */
    private fun buildViewState(filterManager: FilterManager, data: Pair<List<FilterItemViewModel>, List<FilterableItem>>): PartialFilterViewState {
        val viewModelList = data.first
        val countList = data.second
        val selectedValues = viewModelList.map { it.currentValue }

        val isValid = filterManager.createMatcher(selectedValues)
        val selected = countList.size
        val matches = countList.count { isValid(it) }
        val model = FilterDataViewModel(viewModelList, selected, matches, countList)

        return PartialFilterViewState.SetFilterData(model)
    }

    private fun toErrorState(it: Throwable): PartialFilterViewState = PartialFilterViewState.Error(it)
}
