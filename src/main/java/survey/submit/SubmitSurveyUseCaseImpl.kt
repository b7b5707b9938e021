/*
 * Submits a survey's stored answers unless the error source has already reported an error. submit
 * converts the linked objects, loads the answers, turns an empty answer list into an error, sends
 * the answers to the repository and maps the first reply into a SubmitResult. Each
 * AnswerResult.Error along the way becomes a SubmitResult.Error item, not a stream error.
 */
package survey.submit

import app.common.LinkedObject
import app.survey.AnswerResult
import app.survey.AnswerRepository
import app.survey4.SurveyErrorSource
import app.survey4.SurveyResultDTO
import io.reactivex.Observable

class SubmitSurveyUseCaseImpl(
    private val errorSource: SurveyErrorSource,
    private val answerRepository: AnswerRepository,
    private val submitDTOTransformer: SubmitDTOTransformer
) : SubmitSurveyUseCase {

    override fun submit(submitSurveyDTO: SubmitDTO): Observable<SubmitResult> {
        // Converts each DTO into the repository's LinkedObject, keeping its type and id.
        val linkedObjects = submitSurveyDTO.linkedObjects.map { LinkedObject(it.type, it.id) }
        val flowResults: Observable<SubmitResult> = answerRepository
            .loadAnswers(submitSurveyDTO.surveyId, linkedObjects)
            .toObservable()
            .map(requireNonEmptyAnswers())
            .flatMap { submitAnswers(submitSurveyDTO, it) }
        // Takes only the first error observed. Without an error no items come, so switchIfEmpty
        // moves on to the submission.
        val errorResults: Observable<SubmitResult> = errorSource.observeErrors().firstElement()
            .toObservable()
            .flatMap { toSubmitResults(listOf(it)) }
        // Local errors are reported first; the submission only runs when there are none
        return errorResults.switchIfEmpty(flowResults)
    }

    /**
     * Returns a function to pass to map. A Success with an empty list becomes an Error, so a
     * survey with no answers is never submitted.
     */
    private fun requireNonEmptyAnswers() = { result: AnswerResult ->
        when (result) {
            is AnswerResult.Success -> {
                if (result.surveyAnswers.isEmpty()) {
                    AnswerResult.Error(IllegalStateException("Empty List returned from getAnswers()"))
                } else {
                    result
                }
            }
            is AnswerResult.Error -> result
        }
    }

    /**
     * Only a Success reaches the repository. firstOrError keeps the first reply and fails the
     * stream with NoSuchElementException if the repository completes without one.
     */
    private fun submitAnswers(submitSurveyDTO: SubmitDTO, result: AnswerResult): Observable<SubmitResult> {
        return when (result) {
            is AnswerResult.Success -> answerRepository
                .submitAnswers(result.surveyAnswers)
                .firstOrError()
                .map {
                    mapSubmitResult(submitSurveyDTO, it)
                }
                .toObservable()
            is AnswerResult.Error -> Observable.just(SubmitResult.Error(result.reason))

        }
    }

    private fun mapSubmitResult(submitSurveyDTO: SubmitDTO, result: AnswerResult): SubmitResult {
        return when (result) {
            is AnswerResult.Success ->
                toSuccessResult(result, submitSurveyDTO)
            is AnswerResult.Error -> SubmitResult.Error(result.reason)
        }
    }

    /**
     * Wraps each error as a SubmitResult.Error, keeping list order.
     */
    private fun toSubmitResults(list: List<SurveyResultDTO.Error>): Observable<SubmitResult> {
        return Observable.fromIterable(list).map { toErrorResult(it) }
    }

    private fun toErrorResult(error: SurveyResultDTO.Error): SubmitResult =
        SubmitResult.Error(error.reason)

    /**
     * Takes the survey id and submitted flag from the first answer but keeps the caller's linked
     * objects. For example, answers [a1, a2] with a1.submitted true give a1's survey id and
     * submitted true. With no answers, the request DTO is returned unchanged.
     */
    private fun toSuccessResult(
        result: AnswerResult.Success,
        submitSurveyDTO: SubmitDTO
    ) = SubmitResult.Success(
        result.surveyAnswers.firstOrNull()?.run {
            submitDTOTransformer.createSubmitDTO(
                surveyId = surveyId,
                linkedObjects = submitSurveyDTO.linkedObjects,
                surveyAnswer = this
            )
        } ?: submitSurveyDTO
    )
}
