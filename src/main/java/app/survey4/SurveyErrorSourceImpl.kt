package app.survey4

import app.survey.AnswerRepository
import app.survey.AnswerResult
import app.survey2.SurveyRepository
import app.survey2.SurveyResult
import io.reactivex.Flowable

/**
 * Merges failures from fetching remote surveys and from syncing answers into one error stream.
 */
class SurveyErrorSourceImpl(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository
) : SurveyErrorSource {

    private fun isRemoteError(it: SurveyResult): Boolean {
        return it is SurveyResult.Error
    }

    private fun toErrorDTO(it: SurveyResult.Error): SurveyResultDTO.Error {
        return SurveyResultDTO.Error(it.reason)
    }

    private fun isAnswerError(it: AnswerResult): Boolean {
        return it is AnswerResult.Error
    }

    private fun toAnswerErrorDTO(it: AnswerResult.Error): SurveyResultDTO.Error {
        return SurveyResultDTO.Error(it.reason)
    }

    /**
     * Success results from either source are dropped, so only errors are emitted.
     */
    override fun observeErrors(): Flowable<SurveyResultDTO.Error> {
        return surveyRepository
            .observeSurveys()
            .filter {
                isRemoteError(it)
            }
            .ofType(SurveyResult.Error::class.java)
            .map {
                toErrorDTO(it)
            }
            .mergeWith(
                answerRepository
                    .syncAnswers()
                    .filter {
                        isAnswerError(it)
                    }
                    .ofType(AnswerResult.Error::class.java)
                    .map {
                        toAnswerErrorDTO(it)
                    }
            )
    }
}
