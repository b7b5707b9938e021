/*
 * Entry point that submits one answer and reports it as an AnswerResult.
 */
package survey.answer

import io.reactivex.Maybe

interface AnswerSubmissionService {
    fun submit(answerDTO: AnswerDto<*>): Maybe<AnswerResult>
}
