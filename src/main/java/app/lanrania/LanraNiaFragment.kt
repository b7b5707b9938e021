/*
 * Shows a searchable list of venues and hands the user's pick back to the calling activity as its
 * result. onCreate pulls the module from the feature registry before the base class runs, and
 * createPresenter builds the presenter from that module's venue source. onActivityCreated restores
 * a parcelled state or starts in loading, then emits a region request via observeRegion, while
 * search text flows through observeFilter. The presenter answers through render, which switches
 * between the list and the empty view, and a row click packs an Intent, sets RESULT_OK and
 * finishes the activity.
 */
package app.lanrania

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.map.model.MapRegionViewModel
import app.map.model.MapFilterViewModel
import app.map.model.LanraNiaViewModel
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.model.ProductCore
import app.lanbemex.TelroLinCreator
import app.lanbemex.LanbeMexConfig
import app.lanbemex.LanbeMexModule
import com.pritelor.lanbemex.R
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxrelay2.PublishRelay
import com.selbero.azimov.model.ThemeResources
import com.selbero.azimov.view.emptyview.EmptyView
import mvp.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import map.feature.MapModule
import java.util.concurrent.TimeUnit

class LanraNiaFragment : BaseFragment<LanraNiaView, LanraNiaPresenter>(), LanraNiaView {
    private lateinit var searchBar: EditText
    private lateinit var adapter: VenueAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: EmptyView
    private lateinit var config: LanbeMexConfig
    /**
     * Last state passed to render, kept so onSaveInstanceState can parcel it; it stays null until
     * the first render call.
     */
    private var state: LanraNiaState? = null
    private lateinit var telroLinScreenComponent: LanbeMexModule
    private val disposables = CompositeDisposable()

    /**
     * Carries region requests, not a loading flag: loadRegionFromArgs pushes into it and
     * observeRegion exposes it to the presenter.
     */
    private val showLoading = PublishSubject.create<MapRegionViewModel>()
    /**
     * Fed by the debounced search-bar text in onViewCreated and read through observeFilter.
     */
    private val filter = PublishRelay.create<MapFilterViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // createPresenter reads this lateinit field, so it is assigned before super.onCreate; the
        // cast throws if the registry returns something other than a TelroLinCreator.
        telroLinScreenComponent = (ProductCore.getInstance().getFeature(MapModule::class.java).creatorRegistry.getCreator(TelroLinCreator::class.java.name) as TelroLinCreator).lanbeMexModule
        this.config = telroLinScreenComponent.config
        super.onCreate(savedInstanceState)
    }

    override fun createPresenter(): LanraNiaPresenter =
            VenuePresenter(
                    telroLinScreenComponent.features.venueSource
            )

    override fun getMvpView(): LanraNiaView = this

    /**
     * Loading takes priority over data, and data over error; a state with none of the three leaves
     * the views as they are.
     */
    override fun render(state: LanraNiaState) {
        this.state = state
        if (state.isLoading) {
            showLoading()
        } else {
            when {
                state.data != null -> {
                    showVenues(state.data)
                }
                state.error != null -> {
                    showError(state.error)
                }
            }
        }
    }

    /**
     * Registers two looks on the same EmptyView: state 123 with the error image and texts, state 0
     * with the empty image and no-results title; showError later picks between them. Nothing is
     * set up when the fragment has no context.
     */
    private fun configureEmptyView() = context?.let { ctx ->
        EmptyView.Builder.from(emptyView)
                .setState(123)
                .setImage(R.drawable.error)
                .setPrimaryText(config.errorTitle)
                .setSecondaryText(config.errorBody)
                .build()

        EmptyView.Builder.from(emptyView)
                .setState(0)
                .setImage(R.drawable.empty)
                .setPrimaryText(config.noResultsTitle)
                .setSecondaryText(config.noResultsTitle)
                .build()
    }


    private fun loadRegionFromArgs() {
        nav?.let {
            // A missing "map_region_id" parameter gives region 0, widened to Long for the view
            // model.
            val regionId = it.getIntParamOrDefault("map_region_id", 0)
            showLoading.onNext(MapRegionViewModel(regionId.toLong()))
        }
    }

    /**
     * Emissions are moved to the io scheduler, so the presenter's work on them runs off the main
     * thread.
     */
    override fun observeRegion() = showLoading.observeOn(Schedulers.io())

    override fun observeFilter() = filter
            .observeOn(Schedulers.io())

    private fun toFilterText(sequence: CharSequence) =
            MapFilterViewModel(sequence.toString())

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fresh start has no saved bundle and so begins in loading state.
        val viewState =
                savedInstanceState?.getParcelable<LanraNiaState>(KEY_STATE)
                        ?: LanraNiaState(isLoading = true)

        presenter.restoreState(viewState)

        // A restored state that already holds data has isLoading false and so skips a second
        // region request, e.g. after a rotation.
        if (viewState.isLoading) {
            loadRegionFromArgs()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.venue_select, container, false)
    }

    override fun onDestroyView() {
        // clear disposes the text-change subscription bound to the old EditText but keeps the
        // composite usable for the next onViewCreated.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow enabled in onViewCreated behaves like the back key.
            activity?.let { it.onBackPressed() }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_STATE, state)
        super.onSaveInstanceState(outState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? NavActivity)?.let {
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        view.setBackgroundColor(ThemeResources.getColorRes(context, R.color.background))

        recyclerView = view.findViewById(R.id.rv_venue_list)
        searchBar = view.findViewById(R.id.et_filter_text)
        emptyView = view.findViewById(R.id.empty_view)
        // Must run after emptyView is found, since the builders wrap that view.
        configureEmptyView()

        //Creating an observer to see if pattern in EditText changed
        disposables.add(RxTextView.textChanges(searchBar)
                .debounce(10, TimeUnit.MILLISECONDS) // use debounce to stop calling filter for every character typed
                .map { sequence -> toFilterText(sequence) }
                .subscribe(filter)
        )

        activity?.let { activity ->
            val isTo = nav?.getFlag(KEY_IS_TO, false) ?: false
            adapter = VenueAdapter(activity, ArrayList(), !isTo)
            recyclerView.adapter = adapter
            val layoutManager = LinearLayoutManager(activity)
            recyclerView.layoutManager = layoutManager

            //Adding click listener for adapter items
            adapter.listener = object : VenueAdapter.ItemClickListener {
                override fun onItemClick(view: View, position: Int) {

                    //Putting corresponding object details in the returning intent
                    //On clicking of "Use current location"
                    val returningIntent = Intent()
                    // Example: with isTo false, row 0 returns only the two flags; with isTo true,
                    // row 0 is an ordinary venue and its serial and name are returned.
                    if (!isTo && position == 0) {
                        returningIntent.putExtra(KEY_IS_TO, isTo)
                        returningIntent.putExtra(KEY_IS_CURRENT_LOC_SELECTED, true)
                        //On clicking of any other venue from list
                    } else {
                        val selectedVenue = adapter.getItem(position)
                        returningIntent.putExtra("original_serial", selectedVenue.originalSerial)
                        returningIntent.putExtra("name", selectedVenue.name)
                        returningIntent.putExtra(KEY_IS_TO, isTo)
                        returningIntent.putExtra(KEY_IS_CURRENT_LOC_SELECTED, false)
                    }

                    // Hide virtual keyboard
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    // Done before finish so the keyboard does not stay up over the calling screen.
                    imm?.hideSoftInputFromWindow(searchBar.windowToken, 0)

                    //Setting the output of this activity to be resultant intent
                    activity.setResult(Activity.RESULT_OK, returningIntent)

                    //Finish the activity after selecting one of the venues
                    activity.finish()
                }

                // A filter that matches nothing reuses showError with an IllegalArgumentException,
                // so it shows the no-results state 0 rather than the error one.
                override fun onCountChanged(resultCount: Int) {
                    if (resultCount == 0) {
                        showError(IllegalArgumentException("No search result"))
                    } else {
                        // Undoes the hiding done by showError or showLoading once the filter
                        // matches something again.
                        recyclerView.visibility = RecyclerView.VISIBLE
                        emptyView.visibility = EmptyView.GONE
                    }
                }
            }
        }
    }

    private fun showVenues(model: LanraNiaViewModel) {
        // A null venue list leaves the adapter untouched; otherwise the new data is refiltered
        // with the model's filter text, using an empty string when that is null.
        model.venueList?.let { venues ->
            adapter.setData(venues)
            adapter.filter.filter(model.filter ?: "")
        }
    }

    /**
     * Hides the list and shows the empty view in state 1, which configureEmptyView does not set
     * up.
     */
    private fun showLoading() {
        emptyView.state = 1
        emptyView.visibility = EmptyView.VISIBLE
        recyclerView.visibility = RecyclerView.GONE
    }

    private fun showError(e: Throwable) {
        emptyView.visibility = EmptyView.VISIBLE
        recyclerView.visibility = RecyclerView.GONE
        // Any other Throwable, such as the error from render, gets the 123 error look.
        emptyView.state = if (e is IllegalArgumentException) {
            0
        } else {
            123
        }
    }

    companion object {
        private const val KEY_STATE = "current_state"
        /**
         * Used both to read the flag from the navigation parameters and to echo it back in the
         * result Intent.
         */
        private const val KEY_IS_TO = "is_to"
        private const val KEY_IS_CURRENT_LOC_SELECTED = "is_current_loc"
    }
}
