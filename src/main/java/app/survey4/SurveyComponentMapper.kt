/*
 * Turns a survey item and its optional stored answer into a display component that carries a
 * matching answer DTO. createSurveyComponent passes only QuestionItem values on to buildComponent.
 * buildComponent dispatches on the concrete question type, reads the answer's value only when the
 * answer has the expected Answer subtype, and copies the question's id, title, options and range
 * fields into the matching DTO. Item or question types it does not recognise produce null instead
 * of an error.
 */
package app.survey4

import app.survey.ArrayAnswer
import app.survey.NumberAnswer
import app.survey.StringAnswer
import app.survey.Answer
import survey.answer.MultiSelectQuestionAnswerDTO
import survey.answer.RatingQuestionAnswerDTO
import survey.answer.SingleSelectQuestionAnswerDTO
import survey.answer.TextQuestionAnswerDTO
import survey.answer.TrueFalseQuestionAnswerDTO
import app.survey2.MultiSelectQuestionItem
import app.survey2.QuestionItem
import app.survey2.RatingQuestionItem
import app.survey2.SingleSelectQuestionItem
import app.survey2.SurveyItem
import app.survey2.TextQuestionItem
import app.survey2.TrueFalseQuestionItem
open class SurveyComponentMapper {

    /**
     * Every branch puts surveyId, linkedObjects, the question id and the answer's answerId into
     * the answer DTO. A null answer still produces a component, with a null answerId and a null
     * value (an empty list for multi-select).
     */
    private fun buildComponent(
        surveyId: String,
        linkedObjects: List<LinkedObjectDTO>,
        question: QuestionItem,
        answer: Answer<*>?
    ): SurveyItem2? {
        return when (question) {
            is TextQuestionItem -> {
                // The safe cast turns an answer of the wrong subtype, such as a NumberAnswer on a
                // text question, into a null value instead of throwing. That answer's answerId is
                // still passed on.
                val responseValue = (answer as? StringAnswer)?.value
                val textResponse = TextQuestionAnswerDTO(
                    surveyId,
                    linkedObjects,
                    question.id,
                    answer?.answerId,
                    responseValue
                )
                TextQuestionItemDTO(question.id, question.title, textResponse)
            }
            is SingleSelectQuestionItem -> {
                val selectedValue = (answer as? StringAnswer)?.value
                val singleSelectResponse = SingleSelectQuestionAnswerDTO(
                    surveyId,
                    linkedObjects,
                    question.id,
                    answer?.answerId,
                    selectedValue
                )
                // Options become SurveyItemOptionDTOs in the question's order, keeping id, text
                // and externalId.
                val option =
                    question.options.map { SurveyItemOptionDTO(it.id, it.text, it.externalId) }
                SingleSelectQuestionItemDTO(
                    question.id,
                    question.title,
                    option,
                    singleSelectResponse
                )
            }
            is MultiSelectQuestionItem -> {
                // Multi-select falls back to an empty list, so its answer DTO never receives null
                // selections.
                val selectedValue = (answer as? ArrayAnswer)?.value ?: listOf()
                val multiSelectResponse = MultiSelectQuestionAnswerDTO(
                    surveyId,
                    linkedObjects,
                    question.id,
                    answer?.answerId,
                    selectedValue
                )
                val option = question.options.map { SurveyItemOptionDTO(it.id, it.text, it.externalId) }
                MultiSelectQuestionItemDTO(question.id, question.title, option, multiSelectResponse)
            }
            is RatingQuestionItem -> {
                val ratingValue = (answer as? NumberAnswer)?.value
                val ratingResponse =
                    RatingQuestionAnswerDTO(surveyId, linkedObjects, question.id, answer?.answerId, ratingValue)
                RatingQuestionItemDTO(
                    question.id,
                    question.title,
                    ratingResponse,
                    question.minValue,
                    question.minText,
                    question.maxValue,
                    question.maxText,
                    question.default?.let {
                        // coerceIn clamps the default into the range: with min 1, max 5 and
                        // default 7 the result is 5. If minValue is greater than maxValue,
                        // coerceIn throws IllegalArgumentException. A null default stays null.
                        it.coerceIn(
                            question.minValue,
                            question.maxValue
                        )
                    },
                    question.increment
                )
            }
            is TrueFalseQuestionItem -> {
                // True/false answers are read as strings, as single-select answers are, and the
                // options come from the question rather than being fixed here.
                val selectedValue = (answer as? StringAnswer)?.value
                val trueFalseResponse = TrueFalseQuestionAnswerDTO(
                    surveyId,
                    linkedObjects,
                    question.id,
                    answer?.answerId,
                    selectedValue
                )
                val option =
                    question.options.map { SurveyItemOptionDTO(it.id, it.text, it.externalId) }
                TrueFalseQuestionItemDTO(
                    question.id,
                    question.title,
                    option,
                    trueFalseResponse
                )
            }
            else -> null
        }
    }

    /**
     * Returns null for any SurveyItem that is not a QuestionItem and for question types
     * buildComponent does not handle. Because the method is open, a subclass can replace this
     * dispatch.
     */
    open fun createSurveyComponent(
        surveyId: String,
        linkedObjects: List<LinkedObjectDTO>,
        surveyItem: SurveyItem,
        answer: Answer<*>?
    ): SurveyItem2? {
        return when (surveyItem) {
            is QuestionItem -> buildComponent(surveyId, linkedObjects, surveyItem, answer)
            else -> null
        }
    }
}
