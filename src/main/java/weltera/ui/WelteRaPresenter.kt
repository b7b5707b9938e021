/*
 * Loads the attendee's web surveys and renders them, or a prompt or fallback state, into a
 * WelteRaView. loadSurveys picks the path: no sync token gives the fallback, and a false
 * ApiSigning.requireNetwork() gives the prompt. Otherwise subscribeToSurveys runs one cached
 * survey source through a pending chain and, when enabled, a speaker chain, then hands the merged
 * list to the view on the main thread. attachView registers on the event bus so each login event
 * reloads, and onDestroy unregisters and disposes the running subscription.
 */
package weltera.ui

import android.util.Log
import app.sync.AttendeeApi
import app.bus.EventBus as EventBusUtil
import io.Subscribe
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscription
import presenter.BasePresenter
import weltera.WelteRaComponent
import surveys.SurveyItem
import app.util.ApiSigning
import app.util.AppUtil

private const val tag = "WelteRaPresenter"

open class WelteRaPresenter (component: WelteRaComponent, val attendeeApi: AttendeeApi) :
  BasePresenter<WelteRaView>() {

  private val compositeDisposable = CompositeDisposable()
  private val resources = component.resources()
  private val surveyRepository = component.surveyRepository()

  /**
   * Runs reloadSurveys on the UI thread because showLoading renders into the view.
   */
  private fun onPendingRefresh(
    presenter: WelteRaPresenter,
    subscription: Subscription
  ) {
    // doOnSubscribe fires on the io thread chosen by subscribeOn, so the view call is posted to
    // the UI thread.
    AppUtil.runOnUiThread { reloadSurveys(presenter) }
  }

  private fun reloadSurveys(presenter: WelteRaPresenter) {
    presenter.view?.showLoading()
  }

  private fun onSurveysLoaded(
    presenter: WelteRaPresenter,
    viewModels: List<WelteRaViewModel>
  ) {
    presenter.view?.apply {
      setData(viewModels)
      showContent()
    }
  }

  private fun onSurveysLoadError(presenter: WelteRaPresenter, e: Throwable) {
    Log.d(tag, "load: ${e.message}")
    // Any error from the survey source ends the merged chain and lands here, so the prompt
    // replaces the loading state.
    presenter.showPrompt()
  }

  private fun buildSurveyFlowable(
    surveyFlowable: Flowable<SurveyItem>,
    surveyForSpeaker: Boolean
  ): Flowable<WelteRaViewModel> {
    // Texts for the empty state are read once, before the chain is built
    val category = if (surveyForSpeaker) resources.speakerCategory() else resources.pendingCategory()
    val image = if (surveyForSpeaker) resources.speakerEmptyImage() else resources.pendingEmptyImage()
    val title = if (surveyForSpeaker) resources.speakerEmptyTitle() else resources.pendingEmptyTitle()
    val subtitle = if (surveyForSpeaker) resources.speakerEmptySubtitle() else resources.pendingEmptySubtitle()
    // The proxy's web surveys tell no speaker's survey from the others: all are the attendee's own.
    return surveyFlowable.filter {
      // For the speaker chain this drops every item, so that chain always ends in WelteRaError.
      !surveyForSpeaker
    }.map {
      WelteRaViewModel.WelteRaLoaded.WebSurvey(it.title, it.url)
    }
      .toList()
      .toFlowable()
      .flatMap {
        // An empty list becomes an empty stream so that defaultIfEmpty below can swap in the error
        // model; e.g. two surveys give one WelteRaLoaded holding two WebSurvey items, and zero
        // give a WelteRaError with the chosen texts.
        if (it.isEmpty()) {
          Flowable.empty()
        } else {
          Flowable.just(it)
        }
      }
      .map<WelteRaViewModel> {
        WelteRaViewModel.WelteRaLoaded(
          category = category,
          surveyList = it
        )
      }
      .defaultIfEmpty(
        WelteRaViewModel.WelteRaError(
          category = category,
          image = image,
          title = title,
          subtitle = subtitle
        )
      )
  }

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

  override fun onDestroy() {
    super.onDestroy()
    EventBusUtil.unregister(this)
    compositeDisposable.dispose()
  }

  override fun attachView(view: WelteRaView) {
    super.attachView(view)
    EventBusUtil.register(this)
  }

  @Subscribe
  open fun onAttendeeLogin(@Suppress("UNUSED_PARAMETER") event: AttendeeApi.LoginEvent) {
    loadSurveys()
  }

  protected open fun subscribeToSurveys() {
    // One surveyFlowable feeds both the pending and the speaker chain. The lambda given to
    // doOnSubscribe calls onPendingRefresh, which shows the loading state first.
    val surveyFlowable = surveyRepository.getSurveys().doOnSubscribe { onPendingRefresh(this, it) }.cache()
    // cache() subscribes to getSurveys once and replays the items to both chains, so doOnSubscribe
    // and its loading call run once.
    val disposable = buildSurveyFlowable(surveyFlowable, false)
      .mergeWith(
        if (resources.speakerSurveysEnabled()) {
          buildSurveyFlowable(surveyFlowable, true)
        } else {
          Flowable.empty()
        }
      )
      .toList()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ onSurveysLoaded(this, it) }, { onSurveysLoadError(this, it) })
    // Stored in compositeDisposable, which onDestroy disposes.
    compositeDisposable.add(disposable)
  }

  open fun loadSurveys() {
    // Without an attached view nothing is loaded.
    val currentView = view ?: return
    currentView.showLoading()
    when {
      // The sync token check comes first, so without a token the fallback shows even when
      // requireNetwork() is false.
      !attendeeApi.hasSyncToken() -> showFallback()
      !ApiSigning.requireNetwork() -> showPrompt()
      else -> subscribeToSurveys()
    }
  }
}
