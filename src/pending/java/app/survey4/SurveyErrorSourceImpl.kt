package app.survey4

import app.survey.AnswerRepository
import app.survey.AnswerResult
import app.survey2.SurveyRepository
import app.survey2.SurveyResult
import es.h_2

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
    override fun observeErrors(): h_2<SurveyResultDTO.Error> {
        return surveyRepository
            .getRemoteSurveys()
            .K {
                isRemoteError(it)
            }
            .k(SurveyResult.Error::class.java)
            .h0 {
                toErrorDTO(it)
            }
            .v(
                answerRepository
                    .syncAnswers()
                    .K {
                        isAnswerError(it)
                    }
                    .k(AnswerResult.Error::class.java)
                    .h0 {
                        toAnswerErrorDTO(it)
                    }
            )
    }
}
