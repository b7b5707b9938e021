/*
 * Submits an answer as a Maybe chain that maps the DTO to a model, sends the model to the
 * repository and converts the reply into an AnswerResult. An unmappable answer empties the chain
 * before the repository is called. defaultIfEmpty then emits an IllegalArgumentException naming
 * the DTO class.
 */
package survey.answer

import app.common.LinkedObject
import app.survey.AnswerSubmission
import app.survey.Answer
import app.survey.AnswerRepository
import io.reactivex.Maybe
import io.reactivex.MaybeSource

class AnswerSubmitter(
    private val answerRepository: AnswerRepository,
    private val answerTransformer: AnswerMapper
) : AnswerSubmissionService {

    private fun invalidResult(s: String): AnswerResult.Error {
        return AnswerResult.Error(IllegalArgumentException(s))
    }

    // Empty when the answer cannot be turned into a model
    private fun mapAnswer(answerDTO: AnswerDto<*>, upstream: AnswerDto<*>): MaybeSource<Answer<*>> {
        val answerModel: Answer<*>? = answerTransformer.toAnswerModel(answerDTO)
        val maybeAnswerModel: Maybe<Answer<*>>? = answerModel?.let { Maybe.just(it) }

        // A null model becomes Maybe.empty(), so submitAnswer is skipped in submit.
        return maybeAnswerModel ?: Maybe.empty()
    }

    private fun submitAnswer(answerDTO: AnswerDto<*>, answer: Answer<*>): MaybeSource<AnswerResult> {
        // Each linked object is rebuilt from its type and id in the repository's LinkedObject
        // form.
        val linkedObjects: List<LinkedObject> = answerDTO.linkedObjects.map {
            LinkedObject(it.type, it.id)
        }

        return answerRepository
            .submitAnswer(answerDTO.surveyId, linkedObjects, answer)
            .toMaybe()
            .map { toResult(answerDTO, it) }
    }

    /**
     * Success echoes back the submitted DTO, and Error forwards the repository's reason unchanged.
     */
    private fun toResult(answerDTO: AnswerDto<*>, result: AnswerSubmission): AnswerResult {
        return when (result) {
            is AnswerSubmission.Success -> AnswerResult.Success(answerDTO)
            is AnswerSubmission.Error   -> AnswerResult.Error(result.reason)
        }
    }

    override fun submit(answerDTO: AnswerDto<*>): Maybe<AnswerResult> {
        return Maybe
            .just(answerDTO)
            .flatMap { mapAnswer(answerDTO, it) }
            .flatMap { submitAnswer(answerDTO, it) }
            .defaultIfEmpty(invalidResult("Invalid answer ${answerDTO::class}"))
    }
}
