package survey.answer

import rx.Maybe

interface AnswerSubmissionService {
    /**
     * Emits one result per answer; an unmappable answer gives an Error, not an empty Maybe.
     */
    fun submit(answerDTO: AnswerDto<*>): Maybe<AnswerResult>
}
