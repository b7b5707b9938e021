package weltera.ui

import android.util.Log
import app.sync.AttendeeApi
import bus.EventBusUtil
import es.h_2
import presenters.BasePresenter
import weltera.WelteRaComponent
import surveydata.SurveyEntry
import app.util.ApiSigning
import app.util.AppUtil

private const val tag = "WelteRaPresenter"

internal open class WelteRaPresenter (component: WelteRaComponent, val attendeeApi: AttendeeApi) :
  BasePresenter<WelteRaView>() {

  private val compositeDisposable = `is`.a_2()
  private val resources = component.resources()
  private val surveyRepository = component.surveyRepository()

  /**
   * Runs reloadSurveys on the UI thread because showPrompt renders into the view.
   */
  private fun onPendingRefresh(
    presenter: WelteRaPresenter,
    subscription: jv.b_2
  ) {
    AppUtil.runOnUiThread { reloadSurveys(presenter) }
  }

  private fun reloadSurveys(presenter: WelteRaPresenter) {
    presenter.showPrompt()
  }

  /**
   * Calls setData before showContent; does nothing when no view is attached.
   */
  private fun onSurveysLoaded(
    presenter: WelteRaPresenter,
    remoteResource: List<WelteRaViewModel>
  ) {
    presenter.view?.apply {
      setData(remoteResource)
      showContent()
    }
  }

  /**
   * A load failure is only logged at debug level, and the user sees the prompt again.
   */
  private fun onSurveysLoadError(presenter: WelteRaPresenter, e: Throwable) {
    Log.d(tag, "load: ${e.message}")
    presenter.showPrompt()
  }

  private fun buildSurveyFlowable(
    surveyFlowable: h_2<SurveyEntry>,
    surveyForSpeaker: Boolean
  ): h_2<WelteRaViewModel> {
    // Texts for the empty state are read once, before the chain is built
    val category = if (surveyForSpeaker) resources.speakerCategory() else resources.pendingCategory()
    val image = if (surveyForSpeaker) resources.speakerEmptyImage() else resources.pendingEmptyImage()
    val title = if (surveyForSpeaker) resources.speakerEmptyTitle() else resources.pendingEmptyTitle()
    val subtitle = if (surveyForSpeaker) resources.speakerEmptySubtitle() else resources.pendingEmptySubtitle()
    return surveyFlowable.K {
      it.isForSpeaker() == surveyForSpeaker
    }.h0 {
      WelteRaViewModel.WelteRaLoaded.WebSurvey(it.title(), it.url())
    }
      .K0()
      .v()
      .O {
        if (it.isEmpty()) {
          h_2.H()
        } else {
          h_2.f0(it)
        }
      }
      .h0<WelteRaViewModel> {
        WelteRaViewModel.WelteRaLoaded(
          category = category,
          surveyList = it
        )
      }
      .z(
        WelteRaViewModel.WelteRaError(
          category = category,
          image = image,
          title = title,
          subtitle = subtitle
        )
      )
  }

  /**
   * Open so subclasses can replace it; does nothing without an attached view.
   */
  open fun showPrompt() {
    view?.renderPrompt(
      image = resources.promptImage(),
      title = resources.promptTitle(),
      subtitle = resources.promptSubtitle(),
      category = resources.promptCategory()
    )
  }

  open fun showFallback() {
    view?.renderFallback(
      image = resources.fallbackImage(),
      title = resources.fallbackTitle(),
      subtitle = resources.fallbackSubtitle(),
      category = resources.fallbackCategory()
    )
  }

  /**
   * Pairs with the EventBusUtil.register call in attachView.
   */
  override fun onDestroy() {
    super.onDestroy()
    EventBusUtil.unregister(this)
    compositeDisposable.e()
  }

  override fun attachView(view: WelteRaView) {
    super.attachView(view)
    EventBusUtil.register(this)
  }

  /**
   * Each login event starts a fresh load; the event itself is not read.
   */
  @io.h_2
  open fun onAttendeeLogin(@Suppress("UNUSED_PARAMETER") onAttendeeLogin: AttendeeApi.LoginEvent) {
    loadSurveys()
  }

  protected open fun subscribeToSurveys() {
    // One surveyFlowable feeds both the pending and the speaker chain. The lambda given to q0
    // calls onPendingRefresh, which shows the prompt first.
    val surveyFlowable = surveyRepository.surveys().q0 { onPendingRefresh(this, it) }.i()
    val disposable = buildSurveyFlowable(surveyFlowable, false)
      .j0(
        if (resources.speakerSurveysEnabled()) {
          buildSurveyFlowable(surveyFlowable, true)
        } else {
          h_2.H()
        }
      )
      .K0()
      .t(ht.a_2.c())
      .l(hs.a_2.a())
      .r({ onSurveysLoaded(this, it) }, { onSurveysLoadError(this, it) })
    // Stored in compositeDisposable, which onDestroy calls e() on.
    compositeDisposable.c(disposable)
  }

  /**
   * Order matters: with no view nothing happens, a missing sync token shows the fallback before
   * the network is checked, and subscribing comes last.
   */
  open fun loadSurveys() {
    val currentView = view ?: return
    currentView.showLoading()
    when {
      !attendeeApi.hasSyncToken() -> showFallback()
      !ApiSigning.requireNetwork() -> showPrompt()
      else -> subscribeToSurveys()
    }
  }
}
