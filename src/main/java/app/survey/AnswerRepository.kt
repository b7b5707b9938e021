package app.survey

import app.common.LinkedObject
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Keeps the attendee's survey answers and sends them to the server.
 */
interface AnswerRepository {
    fun loadAnswers(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult>

    fun submitAnswer(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): Single<AnswerSubmission>

    fun submitAnswers(surveyAnswers: List<SurveyAnswer>): Flowable<AnswerResult>

    fun syncAnswers(): Flowable<AnswerResult>
}
