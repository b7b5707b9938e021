/*
 * Shows the surveys linked to one object in a RecyclerView, or an EmptyView state in its place.
 * onCreate resolves the survey components and takes the linked object from the navigation params.
 * onActivityCreated then pushes that object out through survey(). setListener turns each
 * SurveyViewState into one visible state. Answers, submits and login outcomes are exposed as
 * observables moved to the IO scheduler, and a saved first visible position is reapplied once
 * enough items exist.
 */
package survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.consts.R
import app.consts.SurveyComponent
import app.consts.SurveyFeature

import app.extensions.getAppComponent
import app.extensions.getAppComponent2
import app.extensions.getScreenComponent

import mvp.BaseFragment

import snackbar.SnackbarBuilder

import app.survey.viewmodel.LinkedObjectViewModel
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveyItem
import app.survey.viewmodel.SurveySubmit

import app.survey4.AttendeeAvailabilityProvider

import app.sync.AttendeeApi

import app.util.AppUtil

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import survey2.SurveyViewState

internal open class SurveyFragment: BaseFragment<SurveyView, SurveyPresenterBase>(), SurveyView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var emptyView: EmptyView
    private lateinit var surveysComponent: SurveyFeature
    private lateinit var surveysAppComponent: SurveyComponent

    private val surveyAdapter = SurveyAdapter()
    /**
     * Bundle key for the saved first visible position; defaultPosition -1 means no scroll is
     * pending and equals RecyclerView.NO_POSITION.
     */
    private val positionStateKey = "SurveyFragment.RecyclerView.LastItemPosition"
    private val defaultPosition = -1
    private var pendingScrollPosition = defaultPosition

    private val loginClickListener = View.OnClickListener { onLoginClicked() }

    /**
     * A BehaviorSubject keeps the latest linked object and replays it to each new subscriber, so
     * the emission made in onActivityCreated still reaches a consumer of survey() that subscribes
     * later.
     */
    private val showLoading = BehaviorSubject.create<LinkedObjectViewModel>()
    /**
     * Gets true only from the login callback's no-result and failure paths; with no initial value,
     * isSubmitEnabled emits nothing before a login attempt.
     */
    private val showLogin = BehaviorSubject.create<Boolean>()
    /**
     * Set in onCreate only when getNav() returns a value; emitLinkedObject needs it, so the
     * fragment relies on navigation being present.
     */
    private lateinit var linkedObject : LinkedObjectViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both fields are assigned before super.onCreate; createPresenter reads them and would
        // throw UninitializedPropertyAccessException if it ran before this point.
        surveysComponent = ProductCore.getInstance().getScreenComponent(SurveyFeature::class.java)
        surveysAppComponent = ProductCore.getInstance().getAppComponent(SurveyComponent::class.java)
        super.onCreate(savedInstanceState)
        // Items can arrive after onActivityCreated restores the saved position, so full refreshes
        // and insertions retry the pending scroll; item changes, moves and removals do not.
        surveyAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                restorePendingScroll()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                restorePendingScroll()
            }
        })
        getNav()?.let {
            var typeStr = it.getParam("obj_types")
            var idStr = it.getParam("id")
            // Missing params fall back to type "event" and the id from AppInfoProvider, so a
            // navigation with neither param links the survey to that id.
            if (typeStr.isEmpty()) {
                typeStr = "event"
            }
            if (idStr.isEmpty()) {
                idStr = ProductCore.getInstance().getAppComponent2(AppInfoProvider::class).appInfo.id
            }
            linkedObject = LinkedObjectViewModel(typeStr, idStr)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_survey, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(context)
        layoutManager.setRecycleChildrenOnDetach(true)
        layoutManager.findFirstVisibleItemPosition()

        recyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(surveyAdapter)

        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setPreserveFocusAfterLayout(true)
        recyclerView.addItemDecoration(SurveyDividerDecoration(requireContext()))

        // Empty view
        emptyView = view.findViewById<View>(R.id.empty_view) as EmptyView
        configureEmptyView()
    }

    /**
     * Emits the linked object first, then restores the saved scroll position; a missing bundle or
     * key leaves -1, so nothing is scrolled on a fresh start.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Start loading data
        emitLinkedObject()

        // Restore the recycler view position
        pendingScrollPosition = savedInstanceState?.getInt(positionStateKey, defaultPosition)
                ?: defaultPosition
    }

    /**
     * Registers three EmptyView layouts by state number: 0 for empty, -1 for error, and 2 for
     * login required, with an icon and a button. All their texts come from one createScreen
     * result.
     */
    private fun configureEmptyView() {

        // Empty
        val emptyCategory = surveysComponent.createScreen();
        val emptyParams = EmptyView.Builder.of(emptyView)
                .state(0)
                .title(
                        emptyCategory.emptyTitle()
                ).message(emptyCategory.emptyMessage())
        emptyParams.build()

        // Error
        val errorParams = EmptyView.Builder.of(emptyView)
                .state(-1)
                .title(emptyCategory.errorTitle())
                .message(emptyCategory.errorMessage())
        errorParams.build()

        // Login required
        val loginRequiredParams = EmptyView.Builder.of(emptyView)
                .state(2).icon(
                        if (context != null) ContextCompat.getDrawable(context!!,
                                R.drawable.ic_login) else null)
                .title(emptyCategory.loginTitle())
                .message(emptyCategory.loginMessage())
                .button(loginClickListener, emptyCategory.loginButtonText())
        loginRequiredParams.build()
    }

    /**
     * findFirstVisibleItemPosition returns -1 when nothing is visible, which restores as no
     * pending scroll.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save off the last item position
        outState.putInt(positionStateKey, layoutManager.findFirstVisibleItemPosition())
    }

    /**
     * The adapter is a field, so it outlives view recreation and is disposed only when the
     * fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Dispose the adapter
        surveyAdapter.dispose()
    }

    override  fun getMvpView(): SurveyView {
        return this
    }

    /**
     * Each call builds a new SurveyPresenter with its own availability provider and a mapper over
     * the result of a separate createScreen call.
     */
    override  fun createPresenter(): SurveyPresenterBase {
        return SurveyPresenter(
                surveysAppComponent,
                AttendeeAvailabilityProvider(),
                SurveyMapper(surveysComponent.createScreen())
        )
    }

    /**
     * The first matching branch wins. login shows state 2, the login-required layout, and loading
     * shows state 1, so a state with loading true and an error set shows state 1, not the error.
     * The last two branches cover empty and non-empty data, so one branch always runs.
     */
    override fun setListener( viewState: SurveyViewState) {

        // What is our view state?
        when {
            viewState.login -> {
                showLoadingState()
            }
            viewState.loading -> {
                showRetryState()
            }
            viewState.error != null -> {
                showErrorState()
            }
            viewState.data.isEmpty() -> {
                showEmptyState()
            }
            !viewState.data.isEmpty() -> {
                showSurveyItems(viewState.data, viewState.submitSuccess)
            }
        }
    }

    private fun showEmptyState() {
        emptyView.setState(0)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    private fun showErrorState() {
        emptyView.setState(-1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
        showErrorMessage()
    }

    private fun showRetryState() {
        emptyView.setState(1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    private fun showLoadingState() {
        emptyView.setState(2)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    /**
     * Puts the list in place of the empty view, applies the pending scroll once the items are in,
     * and shows the success snackbar for every rendered state with submitSuccess true.
     */
    private fun showSurveyItems(
            surveyItems: List<SurveyItem>, submitSuccess: Boolean) {
        emptyView.setState(0)
        emptyView.setVisibility(View.GONE)
        recyclerView.setVisibility(View.VISIBLE)

        surveyAdapter.updateItems(surveyItems)
        restorePendingScroll()
        if (submitSuccess) {
            showSuccessMessage()
        }
    }

    private fun restorePendingScroll() {
        // Only positions above 0 are restored, once the items that hold them are present. The
        // position is then reset, so the scroll happens only once after a restore.
        if(pendingScrollPosition > 0 && pendingScrollPosition < surveyAdapter.itemCount) {
            // With a saved position of 5, nothing happens while the adapter holds 3 items; once it
            // holds 6, item 5 is scrolled to the top with offset 0 and the position is reset.
            layoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0)
            pendingScrollPosition = defaultPosition
        }
    }

    private fun showErrorMessage() {
        SnackbarBuilder.create()
                .message(getString(R.string.survey_error))
                .show()
    }

    private fun showSuccessMessage() {
        SnackbarBuilder.create()
                .message(getString(R.string.survey_submit_success))
                .show()
    }

    /**
     * Every intent passes through the same observeOn(Schedulers.io()) before it reaches the presenter.
     */
    override fun submitState(): Observable<SurveySubmit> {
        return surveyAdapter.getSubmits().observeOn(Schedulers.io())
    }

    /**
     * Subscribers attached after onActivityCreated still get the current linked object, and each
     * later emitLinkedObject sends it again.
     */
    override fun survey(): Observable<LinkedObjectViewModel> {
        return showLoading.observeOn(Schedulers.io())
    }

    private fun emitLinkedObject() {
        showLoading.onNext(linkedObject)
    }

    override fun isSubmitEnabled(): Observable<Boolean> {
        return showLogin.observeOn(Schedulers.io())
    }

    override fun answers(): Observable<SurveyAnswer<*>> {
        return surveyAdapter.getAnswers().observeOn(Schedulers.io())
    }

    private fun onLoginClicked() {
        AttendeeApi.getInstance().ensureLogin(activity, createSurveyCallback())
    }


    /**
     * Every branch switches to the UI thread before emitting. No-result and failure push true to
     * showLogin, while success re-emits the same linked object so the surveys are requested again.
     */
    private fun createSurveyCallback(): AttendeeApi.SyncCallback {
        return object : AttendeeApi.SyncCallback {
            override fun onNoResult() {
                AppUtil.runOnUiThread { showLogin.onNext(true) }

            }

            override fun onFailure() {
                AppUtil.runOnUiThread { showLogin.onNext(true) }
            }

            override fun onSuccess(badgesChanged: Boolean) {
                // Reload the surveys
                AppUtil.runOnUiThread { emitLinkedObject() }
            }
        }
    }
}
