/*
 * Merges two failure streams into one: errors from the survey repository's survey observation and
 * errors from the answer repository's sync. Each stream keeps only its Error results and copies
 * their reason into a SurveyResultDTO.Error, so subscribers see one flow of failure reasons and no
 * successes.
 */
package app.survey4

import app.survey.AnswerRepository
import app.survey.AnswerResult
import app.survey2.SurveyRepository
import app.survey2.SurveyResult
import io.reactivex.Flowable

class SurveyErrorSourceImpl(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository
) : SurveyErrorSource {

    private fun isRemoteError(result: SurveyResult): Boolean {
        return result is SurveyResult.Error
    }

    private fun toErrorDTO(error: SurveyResult.Error): SurveyResultDTO.Error {
        return SurveyResultDTO.Error(error.reason)
    }

    private fun isAnswerError(result: AnswerResult): Boolean {
        return result is AnswerResult.Error
    }

    private fun toAnswerErrorDTO(error: AnswerResult.Error): SurveyResultDTO.Error {
        return SurveyResultDTO.Error(error.reason)
    }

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
