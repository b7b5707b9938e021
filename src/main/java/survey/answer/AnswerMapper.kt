/*
 * Converts answer DTOs into the answer models that the repository accepts, choosing the model by
 * the DTO's concrete type. Text, single-select and true/false answers become StringAnswer,
 * multi-select answers become ArrayAnswer, and rating answers become NumberAnswer. A null value or
 * an unhandled type yields null, which AnswerSubmitter turns into an invalid-answer error.
 */
package survey.answer

import app.survey.ArrayAnswer
import app.survey.NumberAnswer
import app.survey.StringAnswer
import app.survey.Answer

class AnswerMapper {

    // Returns null when the answer has no value or its type is not handled
    fun toAnswerModel(answerDTO: AnswerDto<*>): Answer<*>? {
        return when (answerDTO) {
            is TextQuestionAnswerDTO -> {
                // The null check smart-casts the value, so the model constructor receives a
                // non-null value.
                if (answerDTO.value != null) {
                    StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                } else {
                    null
                }
            }

            is SingleSelectQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                } else {
                    null
                }
            }

            is MultiSelectQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    ArrayAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                } else {
                    null
                }
            }

            is RatingQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    val intValue: Int = answerDTO.value
                    NumberAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                } else {
                    null
                }
            }

            is TrueFalseQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                } else {
                    null
                }
            }

            else -> null
        }
    }
}
