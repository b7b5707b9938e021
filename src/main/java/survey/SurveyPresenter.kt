/*
 * Builds the survey screen state from the view's intents by merging streams for loading the survey
 * of a linked object, retrying, saving answers and submitting. Each stream is mapped to a
 * SurveyAction, and scan folds these into a SurveyViewState that is rendered on the main thread. A
 * load runs only while the attendee is reported available, and a successful submit replays the
 * last load. attachView starts the subscription and detachView clears it, and subscribeIntents
 * does nothing while no view is attached.
 */
package survey

import app.consts.SurveyComponent
import app.survey.error.SurveyPresentationException
import app.survey.viewmodel.SurveyAnswer as AnswerViewModel
import app.survey.viewmodel.LinkedObjectViewModel
import app.survey.viewmodel.SurveySubmit as SurveySubmitViewModel
import app.survey4.AttendeeAvailabilityProvider
import app.survey4.LinkedObjectDTO
import app.survey4.SurveyResultDTO
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import survey.submit.SubmitResult
import survey.submit.SubmitDTO
import survey.submit.SubmitSurveyUseCase
import survey.answer.AnswerResult
import survey.answer.AnswerSubmissionService
import survey2.SurveyAction
import survey2.SurveyViewState

internal class SurveyPresenter(
    private val component: SurveyComponent,
    private val loginInteractor: AttendeeAvailabilityProvider,
    private val transformer: SurveyMapper
) : SurveyPresenterBase() {

    private val disposables = CompositeDisposable()

    /**
     * clear rather than dispose keeps the container usable, so a later attachView can subscribe
     * again.
     */
    override fun detachView() {
        super.detachView()
        disposables.clear()
    }

    override fun attachView(view: SurveyView) {
        super.attachView(view)
        subscribeIntents()
    }

    fun subscribeIntents() {
        view?.run {
            // loadSurvey is built once and reused by submitAndReload, so the reload after a submit
            // shares its replayed linked object.
            val loadSurvey = loadSurveyIntents(this)
            val retry = retryIntents(this)
            val answers = saveAnswerIntents(this)
            val submitAndReload = submitAndReload(this, loadSurvey)
            // scan starts from a loading state and applies each action's reduce in arrival order,
            // and distinctUntilChanged skips states equal to the previous one. An error in any
            // merged stream ends the whole subscription and goes to handleError.
            disposables.add(
                Observable.merge(loadSurvey, retry, answers, submitAndReload)
                    .scan(SurveyViewState(loading = true), ::reduceState)
                    .distinctUntilChanged()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::render, ::handleError)
            )
        }
    }

    private fun handleError(e: Throwable) {
        // The error state is built fresh, so data held in the previous state is not carried into
        // it.
        view?.setListener(SurveyViewState(error = e))
    }

    private fun render(pair: SurveyViewState) = view?.setListener(pair)

    private fun reduceState(
        surveyViewState: SurveyViewState, partialState: SurveyAction
    ): SurveyViewState = partialState.reduce(surveyViewState)

    // The last linked object is replayed, so the survey can be loaded again after a submit.
    private fun loadSurveyIntents(view: SurveyView): Observable<SurveyAction> =
        view.survey()
            .replay(1)
            .autoConnect()
            .flatMap { linkedObject ->
                checkLoginAndLoad(linkedObject)
            }

    /**
     * Every availability emission triggers either a load or HideLoading; flatMap lets earlier
     * loads keep running alongside newer ones.
     */
    private fun checkLoginAndLoad(linkedObject: LinkedObjectViewModel): Observable<SurveyAction> =
        loginInteractor
            .observeAvailability()
            .flatMap { loggedIn ->
                loadSurveyIfLoggedIn(linkedObject, loggedIn)
            }

    private fun loadSurveyIfLoggedIn(
        linkedObject: LinkedObjectViewModel,
        loggedIn: Boolean
    ): Observable<SurveyAction> =
        if (loggedIn)
            loadSurveyState(linkedObject)
        else
            Observable.just(SurveyAction.HideLoading())

    private fun loadSurveyState(linkedObject: LinkedObjectViewModel): Observable<SurveyAction> {
        val surveyLoader = component.getSurveyLoader()
        val surveyRenderer = component.getSurveyRenderer()
        val relatedSurveys = surveyRenderer.linkSurveys(
            LinkedObjectDTO(type = linkedObject.type, id = linkedObject.id)
        )

        // remote is shared and connects only once both uses below have subscribed, so the loader
        // stream is subscribed once. Through ignoreElements().andThen, relatedSurveys starts only
        // after remote completes.
        val remote = surveyLoader.observeErrors()
            .publish()
            .autoConnect(2)
        val relatedSurveysUseCase = remote.ignoreElements().andThen(relatedSurveys)

        // ShowLoading comes first, followed by the loader's results and then the related surveys,
        // each mapped to an action.
        return Observable.merge(remote.toObservable(), relatedSurveysUseCase)
            .map(::mapSurveyResult)
            .startWith(SurveyAction.ShowLoading())
    }

    /**
     * An error without a reason gets a SurveyPresentationException, so the Error action carries a
     * Throwable in both cases.
     */
    private fun mapSurveyResult(result: SurveyResultDTO): SurveyAction {
        return when (result) {
            is SurveyResultDTO.Success -> result.toRelatedSurveyState()
            is SurveyResultDTO.Error -> SurveyAction.Error(
                result.reason
                    ?: SurveyPresentationException(
                        "Unable to retrieve surveys from RelatedSurveyUseCase",
                        Throwable()
                    )
            )
        }
    }

    /**
     * Each true emission of isSubmitEnabled becomes HideLoading, and false values are dropped.
     */
    private fun retryIntents(view: SurveyView): Observable<out SurveyAction> =
        view.isSubmitEnabled()
            .filter { it.isTrue() }
            .map { it.toRetryState() }

    private fun Boolean.isTrue(): Boolean = this == true

    private fun Boolean.toRetryState(): SurveyAction = SurveyAction.HideLoading()

    /**
     * An answer is dropped without notice if it cannot be mapped to a DTO, fails to save, or
     * cannot be mapped back to a model; only saved answers reach the state as UpdateAnswer.
     */
    private fun saveAnswerIntents(view: SurveyView): Observable<SurveyAction.UpdateAnswer> {
        val saveAnswerUseCase = component.getSurveyAnswers()
        return view.answers()
            .flatMap { answer ->
                saveAnswer(saveAnswerUseCase, answer)
            }
            .filter { res ->
                res.isAnswerSaved()
            }
            .cast(AnswerResult.Success::class.java)
            .flatMap { res ->
                res.mapToAnswer()
            }
            .map { answer ->
                answer.toAnswerState()
            }
    }

    /**
     * A null DTO from the mapper yields an empty stream instead of a submit call.
     */
    private fun saveAnswer(
        saveAnswerUseCase: AnswerSubmissionService,
        answer: AnswerViewModel<*>
    ) = transformer.toAnswerDto(answer)
        ?.let(saveAnswerUseCase::submit)
        ?.toObservable()
        ?: Observable.empty()

    private fun AnswerResult.isAnswerSaved(): Boolean =
        this is AnswerResult.Success

    private fun AnswerResult.Success.mapToAnswer(): Observable<AnswerViewModel<*>> =
        transformer.toAnswerModel(answer).let { answer ->
            answer ?: return Observable.empty()
            return Observable.just(answer)
        }

    private fun AnswerViewModel<*>.toAnswerState(): SurveyAction.UpdateAnswer =
        SurveyAction.UpdateAnswer(this, transformer)

    private fun submitAndReload(
        view: SurveyView,
        loadSurvey: Observable<out SurveyAction>
    ): Observable<SurveyAction> {
        val submitSurveyUseCase = component.getSurveyData()
        // submit is shared and connects once both the state mapping and the reload branch
        // subscribe, so each submit request is sent once.
        val submit = view.submitState()
            .map(::mapSubmitRequest)
            .flatMap { submitRequest ->
                submitSurvey(submitSurveyUseCase, submitRequest)
            }
            .publish()
            .autoConnect(2)

        // Example: a successful submit emits SubmitSuccess and also switches to loadSurvey, which
        // replays the last linked object and runs a fresh load. A later success cancels a reload
        // still in progress, and a failed submit only emits Error.
        return submit
            .map(::toSubmitState)
            .mergeWith(submit
                .filter(::isSubmitSuccess)
                .switchMap { loadSurvey })
    }

    private fun isSubmitSuccess(result: SubmitResult): Boolean =
        result is SubmitResult.Success

    private fun toSubmitState(result: SubmitResult): SurveyAction =
        when (result) {
            is SubmitResult.Success -> SurveyAction.SubmitSuccess(transformer.toSubmitModel(result.submitSurveyDTO))
            is SubmitResult.Error -> SurveyAction.Error(
                SurveyPresentationException(
                    "Unable to submit survey to SubmitSurveyUseCase",
                    result.reason
                )
            )
        }

    private fun mapSubmitRequest(surveySubmit: SurveySubmitViewModel): SubmitDTO =
        transformer.toSubmitDto(surveySubmit)

    private fun submitSurvey(
        submitSurveyUseCase: SubmitSurveyUseCase,
        dto: SubmitDTO
    ): Observable<SubmitResult> =
        submitSurveyUseCase.submit(dto)

    private fun SurveyResultDTO.Success.toRelatedSurveyState(): SurveyAction {
        val surveys = transformer.toSections(surveys)
        // An empty section list clears the screen instead of showing empty data.
        if (surveys.isEmpty()) return SurveyAction.Clear()
        return SurveyAction.Data2(surveys)
    }

}
