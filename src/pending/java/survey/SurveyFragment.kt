package survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.consts.R
import app.consts.SurveysAppComponent
import app.consts.SurveysComponent

import app.extensions.getAppComponent2

import app.mvp.BaseFragment

import app.snackbar.SnackbarBuilder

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

import survey2.SurveyViewState

internal open class SurveyFragment: BaseFragment<VenueRules, BaseSurveyPresenter>(), VenueRules {

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var emptyView: EmptyView
    private lateinit var surveysComponent: SurveysComponent
    private lateinit var surveysAppComponent: SurveysAppComponent

    private val surveyAdapter = SurveyAdapter()
    /**
     * Bundle key for the saved scroll position. A value of -1 means no restore is pending.
     */
    private val positionStateKey = "SurveyFragment.RecyclerView.LastItemPosition"
    private val defaultPosition = -1
    private var pendingScrollPosition = defaultPosition

    private val loginClickListener = View.OnClickListener { onLoginClicked() }

    /**
     * Subjects that feed loadSurveyIntent and loginIntent.
     */
    private val showLoading = it.a_2.h1<LinkedObjectViewModel>()
    private val showLogin = it.a_2.h1<Boolean>()
    private lateinit var linkedObject : LinkedObjectViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both components are set before super.onCreate, because providePresenter reads them.
        surveysComponent = ProductCore.getInstance().getScreenComponent(SurveysComponent::class.java)
        surveysAppComponent = ProductCore.getInstance().getAppComponent(SurveysAppComponent::class.java)
        super.onCreate(savedInstanceState)
        getNav()?.let {
            var typeStr = it.getParam("obj_types")
            var idStr = it.getParam("id")
            // If a nav param is missing, the type falls back to "event" and the id falls back to
            // the app's own id.
            if (typeStr.isEmpty()) {
                typeStr = "event"
            }
            if (idStr.isEmpty()) {
                idStr = getAppComponent2(ProductCore.getInstance(), AppInfoProvider::class).getAppInfo().getId()
            }
            // linkedObject is lateinit and is set only when a nav exists. emitLinkedObject fails
            // if it was never set.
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
        layoutManager.F2(true)
        layoutManager.X1()

        recyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(surveyAdapter)

        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setPreserveFocusAfterLayout(true)
        recyclerView.h(SurveyDividerDecoration(requireContext()))

        // Empty view
        emptyView = view.findViewById<View>(R.id.empty_view) as EmptyView
        configureEmptyView()
    }

    /**
     * Emits the linked object to start loading, then keeps any saved scroll position until items
     * arrive.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Start loading data
        emitLinkedObject()

        // Restore the recycler view position
        pendingScrollPosition = savedInstanceState?.getInt(positionStateKey, defaultPosition)
                ?: defaultPosition
    }

    private fun configureEmptyView() {

        // Empty
        val emptyCategory = surveysComponent.createScreen();
        // Registers the content for state 0 (empty), -1 (error) and 2 (login required). The ids
        // must match those passed to setState below.
        val emptyParams = EmptyView.Builder.forView(emptyView)
                .state(0)
                .title(
                        emptyCategory.emptyTitle()
                ).message(emptyCategory.emptyMessage())
        emptyParams.commit()

        // Error
        val errorParams = EmptyView.Builder.forView(emptyView)
                .state(-1)
                .title(emptyCategory.errorTitle())
                .message(emptyCategory.errorMessage())
        errorParams.commit()

        // Login required
        val loginRequiredParams = EmptyView.Builder.forView(emptyView)
                .state(2).icon(
                        if (context != null) ContextCompat.getDrawable(context!!,
                                R.drawable.ic_login) else null)
                .title(emptyCategory.loginTitle())
                .message(emptyCategory.loginMessage())
                .button(loginClickListener, emptyCategory.loginButtonText())
        loginRequiredParams.commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save off the last item position
        outState.putInt(positionStateKey, layoutManager.X1())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dispose the adapter
        surveyAdapter.dispose()
    }

    override  fun provideView(): VenueRules {
        return this
    }

    override  fun providePresenter(): BaseSurveyPresenter {
        return SurveyPresenter(
                surveysAppComponent,
                AttendeeAvailabilityProvider(),
                SurveyMapper(surveysComponent.createScreen())
        )
    }

    /**
     * The first matching branch wins, so changing the order changes which state is shown.
     */
    override fun render( viewState: SurveyViewState) {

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

    private fun showSurveyItems(
            surveyItems: List<SurveyItem>, submitSuccess: Boolean) {
        emptyView.setState(0)
        emptyView.setVisibility(View.GONE)
        recyclerView.setVisibility(View.VISIBLE)

        surveyAdapter.setItems(surveyItems)
        // Only positions above 0 are restored. The position is then reset, so the scroll happens
        // only once after a restore.
        if(pendingScrollPosition > 0) {
            layoutManager.C2(pendingScrollPosition, 0)
            pendingScrollPosition = defaultPosition
        }
        // The success message appears on each render that reports submitSuccess.
        if (submitSuccess) {
            showSuccessMessage()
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
     * Every intent passes through the same q0 call before it reaches the presenter.
     */
    override fun submitSurveyIntent(): es.r_2<SurveySubmit> {
        return surveyAdapter.submitIntent().q0(ht.a_2.c())
    }

    override fun loadSurveyIntent(): es.r_2<LinkedObjectViewModel> {
        return showLoading.q0(ht.a_2.c())
    }

    private fun emitLinkedObject() {
        showLoading.onNext(linkedObject)
    }

    override fun loginIntent(): es.r_2<Boolean> {
        return showLogin.q0(ht.a_2.c())
    }

    override fun answerIntent(): es.r_2<SurveyAnswer<*>> {
        return surveyAdapter.answersIntent().q0(ht.a_2.c())
    }

    private fun onLoginClicked() {
        AttendeeApi.getInstance().ensureLogin(activity, createSurveyCallback())
    }


    private fun createSurveyCallback(): AttendeeApi.SyncCallback {
        return object : AttendeeApi.SyncCallback {
            override fun onLoginRequired() {
                // Login callbacks may arrive off the UI thread, so the subject is fed on the UI
                // thread.
                AppUtil.runOnUiThread { showLogin.onNext(true) }

            }

            override fun onLoginFailed() {
                AppUtil.runOnUiThread { showLogin.onNext(true) }
            }

            /**
             * After a sync, the linked object is emitted again so the surveys reload.
             */
            override fun onSynced(badgesChanged: Boolean) {
                // Reload the surveys
                AppUtil.runOnUiThread { emitLinkedObject() }
            }
        }
    }
}
