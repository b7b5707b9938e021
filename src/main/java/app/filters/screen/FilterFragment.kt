/*
 * Hosts the filter screen as an MVI fragment. User input becomes FilterEvent intents on an
 * activity-scoped view model, and each emitted FilterViewState is rendered back. onCreate must run
 * first, because it reads the filter id and loads the strings that the menu and view setup read.
 * The first state carrying data builds one widget per filter through the repository's factory.
 * Later states only refresh the apply button and push updated selections into the existing
 * widgets. Widget outputs are debounced and reported by position, so the widget list must stay
 * aligned with the filter list and hold null for skipped types.
 */
package app.filters.screen

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.carousel.hide
import app.carousel.show
import app.screens.ScreenTracker
import app.extensions.getAppComponent2
import app.extensions.getScreenComponent2
import app.filter.state.FilterViewAction
import app.filter.state.FilterViewState
import app.filter4.FilterDataViewModel
import app.filters2.FilterStrings
import filters2.FiltersNavigationItem
import app.schedule.AppLayouts
import app.schedule.AppMenus
import app.schedule.ColorIds
import app.schedule.IntegerIds
import app.schedule.ViewIds
import app.schedule.ViewStyleResources
import app.schedule3.DefaultScheduleConfig
import app.schedule3.ScheduleConfig
import app.ui.style.FilterStyleSpec
import app.util.CustomFontManager
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.MviFragment
import com.jakewharton.rxbinding2.view.RxView
import com.selbero.azimov.model.ThemeResources
import com.selbero.azimov.view.emptyview.EmptyView
import filters.FilterComponent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ui.filter.FilterEvent

open class FilterFragment : MviFragment<FilterDataViewModel?, FilterEvent, FilterViewState, FilterViewAction>() {

    /**
     * Scoped to the activity, so fragments in that activity get the same instance, built by the
     * feature's factory.
     */
    override val viewModel: FilterViewModel by lazy { ViewModelProvider(requireActivity(), feature.filterUseCase).get(FilterViewModel::class.java) }

    protected open lateinit var semantics: FilterStrings
    /**
     * Indexed like filterData.filters; subscribeFilters sends these indices back to the view model
     * with each update.
     */
    protected open var filterViews: List<FilterView?>? = null
    /**
     * Starts true because renderFilterViews subscribes the widgets on the first build; onPause
     * clears it so that the next onStart subscribes them again.
     */
    protected open var filtersBound = true

    protected open val filterRepository by lazy { ProductCore.getInstance().getAppComponent2(FilterComponent::class).manager }

    protected open lateinit var constraintContainer: ConstraintLayout
    protected open lateinit var linearLayout: LinearLayout
    protected open lateinit var applyButton: Button

    protected open var filterId: String? = null

    private fun notifySelection(index: Int, source: Any) {
        viewModel.dispatchIntent(FilterEvent.Update(index, source))
    }

    private fun notifyState(index: Int, state: Any){
        viewModel.dispatchIntent(FilterEvent.UpdateState(index, state))
    }

    private fun onFilterActionClicked(view: View) {
        viewModel.dispatchIntent(FilterEvent.Close)
    }

    /**
     * The Unit parameter only lets this serve as the subscriber for the apply button's click
     * stream.
     */
    private fun onApplyButtonClicked(unit: Unit) {
        viewModel.dispatchIntent(FilterEvent.Refresh)
    }

    private fun hasData(state: FilterViewState) : Boolean {
        return state.data != null
    }

    private fun extractData(state: FilterViewState) : FilterDataViewModel? {
        return state.data
    }

    protected open val feature by lazy { ProductCore.getInstance().getScreenComponent2(FilterFeature::class) }

    protected open val style: FilterStyleSpec by lazy { feature.createStyle(requireContext()) }

    /**
     * Each non-null widget reports under its own index. debounce forwards only the last value of a
     * burst: three changes 20 ms apart send one update, 50 ms after the third.
     */
    protected open fun subscribeFilters() {
        filterViews?.forEachIndexed { index, view ->
            if (view == null) return@forEachIndexed
            disposables +=
                view.selectionOutput.debounce(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation())
                    .subscribe { value -> notifySelection(index, value!!) }

            // stateOutput defaults to null in FilterView, so widgets that do not override it add
            // no subscription.
            view.stateOutput?.debounce(50, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.computation())?.subscribe { value -> notifyState(index, value!!) }?.let {
                disposables += it
            }
        }
    }

    protected open val scheduleConfig: ScheduleConfig by lazy { DefaultScheduleConfig() }

    protected open fun logScreenView() {
        // Nothing is tracked when statusHolder is null; otherwise the event carries the holder and
        // the current action bar title.
        statusHolder?.let {
            val title = supportActionBar?.title.toString()
            ScreenTracker.trackSecondary(FiltersNavigationItem(it, title))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters here. The id feeds both the Initialize intent and the semantics lookup,
        // and the lateinit semantics is read later by the menu and by onViewCreated.
        filterId = statusHolder?.getParam("filter_id")
        viewModel.dispatchIntent(FilterEvent.Initialize(filterId))
        semantics = filterRepository.getSemantics(filterId)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(AppMenus.filter_menu, menu)
        // The cast expects the filter_action item's action view to be a TextView. Tapping it sends
        // Close, and it shows the reset text in the style's tint colour.
        val actionView = menu.findItem(ViewIds.filter_action).actionView as TextView

        actionView.setOnClickListener { onFilterActionClicked(it) }
        actionView.text = semantics.getResetText()
        actionView.setTextColor(style.tintColor)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(
            AppLayouts.filter_fragment, container, false
        )
        constraintContainer = view.findViewById(ViewIds.cl_filter_container)
        linearLayout = view.findViewById(ViewIds.ll_filter_list)
        applyButton = view.findViewById(ViewIds.btn_apply)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button carries the close icon set in onViewCreated, and pressing it finishes
        // the whole activity rather than popping the fragment.
        if (item.itemId == android.R.id.home) {
            requireActivity().finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        filtersBound = false
    }

    override fun onResume() {
        super.onResume()
        logScreenView()
    }

    override fun onStart() {
        super.onStart()
        // Renders every state on the main thread. Errors go to renderError, which hides the apply
        // button and the list.
        disposables +=
            viewModel.filterViewState
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = this::renderError, onNext = { render(it) })
        // Each click is dispatched as Refresh from an io thread, not from the main thread.
        disposables += RxView.clicks(applyButton).map { Unit }.observeOn(Schedulers.io()).subscribe(this::onApplyButtonClicked)
        // Only after a pause; on the first start renderFilterViews subscribes the widgets itself
        // once they exist.
        if(!filtersBound) subscribeFilters()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            // The close icon is tinted with style.backgroundColor and then used as the up
            // indicator.
            val closeDrawable = resources.getDrawable(ViewStyleResources.ic_close, null)
            closeDrawable.setTint(style.backgroundColor)
            it.setHomeAsUpIndicator(closeDrawable)
            it.setBackgroundDrawable(
                ColorDrawable(
                    ThemeResources.getColorRes(
                        context,
                        ColorIds.toolbar_background
                    )
                )
            )
        }
        activity?.window?.statusBarColor = ThemeResources.getColorRes(context, ColorIds.status_bar)
        // The empty view's title and message come from semantics, which onCreate has already
        // loaded.
        EmptyView.Builder
            .of(emptyView)
            .icon(-1)
            .title(semantics.getEmptyViewErrorTitle())
            .message(semantics.getViewErrorSubtitle())
            .build()
        supportActionBar?.let {
            // The font manager styles the title with the header style resource, and a colour span
            // then covers its full length.
            val title = CustomFontManager.getInstance(requireContext()).styleText(semantics.getFiltersTitle(),
                resources.getInteger(IntegerIds.filter_header_style)
            )
            val colorSpan = ForegroundColorSpan(style.cornerRadius)
            title.setSpan(colorSpan, 0, title.length, 0)
            it.setTitle(title)
        }
        // One-shot: this waits for the first state whose data is non-null and builds the widgets
        // from it. If the stream ends before that, firstOrError passes an error to renderError.
        disposables +=
            viewModel.filterViewState
                .subscribeOn(Schedulers.io())
                .filter { hasData(it) }
                .take(1)
                .map(this::extractData)
                .cast(FilterDataViewModel::class.java)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ filterData -> renderFilterViews(filterData) }, this::renderError)
        }

        override fun renderError(e: Throwable) {
            super.renderError(e)
            applyButton.visibility = View.GONE
            linearLayout.visibility = View.GONE
        }

        /**
         * Like renderError, this hides the button and list, but it also drops the widgets from the
         * layout.
         */
        override fun showEmpty() {
            super.showEmpty()
            applyButton.visibility = View.GONE
            linearLayout.visibility = View.GONE
            linearLayout.removeAllViews()
        }
        protected open fun renderFilterViews(filterData: FilterDataViewModel) {
            // Cleared first so that a rebuild does not stack a second set of widgets.
            linearLayout.removeAllViews()
            val filterViews = mutableListOf<FilterView?>()

            filterData.filters.forEach {
                val filterDefinition =
                    filterRepository.getFilterDefinition(filterId)
                // Items whose type has no view are skipped and hold null in filterViews, so each view
                // keeps the position of its filter in filterData.filters.
                filterDefinition.createView(it.type, requireContext())
                    ?.let { filterView ->
                        filterView.bind(
                            it.title,
                            semantics,
                            style,
                            it.source,
                            it.state,
                            scheduleConfig
                        )
                        // The selection is set after bind, so the widget already has its source
                        // and state when the current value arrives.
                        filterView.setSelection(it.currentValue)
                        linearLayout.addView(filterView.view)
                        filterViews.add(filterView)
                    } ?: filterViews.add(null)
            }

            this.filterViews = filterViews
            emptyView.setState(0)
            emptyView.setState(8)
            applyButton.show()
            linearLayout.show()
            linearLayout.setBackgroundColor(style.minWidth)
            constraintContainer.setBackgroundColor(style.minWidth)
            // Subscribed only after filterViews is assigned, so the reported indices match the
            // list just built.
            subscribeFilters()
        }
        override fun renderState(viewState: FilterViewState) {
            viewState.data?.let {
                // Example: with maxCount 5, a currentCount of 5 shows the apply-all text, 0 shows
                // the apply-none text and 3 shows the count text for 3. The equality check comes
                // first, so maxCount 0 with count 0 gives the apply-all text.
                applyButton.text = when {
                    it.maxCount == it.currentCount -> semantics.getApplyAllButtonText()
                    it.currentCount == 0 -> semantics.getApplyNoneButtonText()
                    else -> semantics.getSelectedFiltersCount(it.currentCount)
                }
                applyButton.contentDescription = applyButton.text
                // Apply stays disabled while no filter is selected.
                applyButton.isEnabled = it.currentCount > 0
                // Widgets are touched only when at least one item reports an updated value.
                if(it.filters.any { item -> item.valueUpdated }){
                    syncViewSelection(it)
                }

                if(it.currentCount == 0) {
                    applyButton.setBackgroundColor(style.selectedTextColor)
                } else {
                    applyButton.setBackgroundColor(style.strokeInset)
                }
            }
            applyButton.show()
            linearLayout.show()
            emptyView.hide()
            // An applied state closes the activity after the controls have been updated.
            if (viewState.applied) {
                requireActivity().finish()
            }
        }

        /**
         * Only filters flagged valueUpdated get setSelection, and the pairing stops at the end of
         * the shorter list.
         */
        protected open fun syncViewSelection(filterData: FilterDataViewModel){
            filterViews?.let { views ->
                val filters = filterData.filters.iterator()
                views.iterator().run {
                    // Pairs views and filters by position; a skipped type holds null in its place.
                    while (hasNext() && filters.hasNext()) {
                        val view = next()
                        val filter = filters.next()
                        if(filter.valueUpdated){
                            view?.setSelection(filter.currentValue)
                        }
                    }
                }
            }
        }

        /**
         * The cast expects ev_filters in the inflated layout to be an EmptyView.
         */
        override fun createEmptyView(view: View): EmptyView {
            return view.findViewById<View>(ViewIds.ev_filters) as EmptyView
        }
    }
