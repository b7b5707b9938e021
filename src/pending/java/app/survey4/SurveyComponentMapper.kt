package app.survey4

import app.survey.ArrayAnswer
import app.survey.NumberAnswer
import app.survey.StringAnswer
import app.survey.SurveyAnswer
import survey.answer.MultiSelectAnswerDto
import survey.answer.RatingAnswerDto
import survey.answer.SingleSelectAnswerDto
import survey.answer.TextAnswerDto
import survey.answer.TrueFalseAnswerDto
import survey.question.MultiSelectQuestionItem
import app.survey2.QuestionItem
import survey.question.RatingQuestionItem
import survey.question.SingleSelectQuestionItem
import survey.question.SurveyItem
import survey.question.TextQuestionItem
import survey.question.TrueFalseQuestionItem

/**
 * Maps survey items and any stored answer into UI components, each carrying an answer DTO
 * pre-filled with the survey id, linked objects and question id.
 */
open class SurveyComponentMapper {

    private fun buildComponent(
        surveyId: String,
        linkedObjects: List<LinkedObjectDTO>,
        question: QuestionItem,
        answer: SurveyAnswer<*>?
    ): SurveyComponent<*>? {
        // Each branch reads the answer only if it has the type the question expects; any other
        // type is treated as no answer, but its answerId is still passed along.
        return when (question) {
            is TextQuestionItem -> {
                val responseValue = (answer as? StringAnswer)?.value
                val textResponse = TextAnswerDto(
                    surveyId,
                    linkedObjects,
                    question.id,
                    answer?.answerId,
                    responseValue
                )
                TextQuestionComponent(question.id, question.title, textResponse)
            }
            is SingleSelectQuestionItem -> {
                val selectedValue = (answer as? StringAnswer)?.value
                val singleSelectResponse = SingleSelectAnswerDto(
                    surveyId,
                    linkedObjects,
                    question.id,
                    answer?.answerId,
                    selectedValue
                )
                val option =
                    question.options.map { SurveyItemOption(it.id, it.text, it.externalId) }
                SingleSelectQuestionComponent(
                    question.id,
                    question.title,
                    option,
                    singleSelectResponse
                )
            }
            is MultiSelectQuestionItem -> {
                // A missing or mismatched answer becomes an empty list, so the multi-select DTO
                // never holds a null selection.
                val selectedValue = (answer as? ArrayAnswer)?.value ?: listOf()
                val multiSelectResponse = MultiSelectAnswerDto(
                    surveyId,
                    linkedObjects,
                    question.id,
                    answer?.answerId,
                    selectedValue
                )
                val option = question.options.map { SurveyItemOption(it.id, it.text, it.externalId) }
                MultiSelectQuestionComponent(question.id, question.title, option, multiSelectResponse)
            }
            is RatingQuestionItem -> {
                val ratingValue = (answer as? NumberAnswer)?.value
                val ratingResponse =
                    RatingAnswerDto(surveyId, linkedObjects, question.id, answer?.answerId, ratingValue)
                RatingQuestionComponent(
                    question.id,
                    question.title,
                    ratingResponse,
                    question.minValue,
                    question.minText,
                    question.maxValue,
                    question.maxText,
                    question.defaultValue?.let {
                        // Clamps the default into the allowed range, e.g. min 1, max 5 and default
                        // 7 gives 5; coerceIn throws if minValue is greater than maxValue.
                        it.coerceIn(
                            question.minValue,
                            question.maxValue
                        )
                    },
                    question.increment
                )
            }
            is TrueFalseQuestionItem -> {
                val selectedValue = (answer as? StringAnswer)?.value
                val singleSelectResponse = TrueFalseAnswerDto(
                    surveyId,
                    linkedObjects,
                    question.id,
                    answer?.answerId,
                    selectedValue
                )
                val option =
                    question.options.map { SurveyItemOption(it.id, it.text, it.externalId) }
                TrueFalseQuestionComponent(
                    question.id,
                    question.title,
                    option,
                    singleSelectResponse
                )
            }
            else -> null
        }
    }

    /**
     * Returns null for survey items that are not questions, and for question types buildComponent
     * does not handle.
     */
    open fun createSurveyComponent(
        surveyId: String,
        linkedObjects: List<LinkedObjectDTO>,
        surveyItem: SurveyItem,
        answer: SurveyAnswer<*>?
    ): SurveyItem2? {
        return when (surveyItem) {
            is QuestionItem -> buildComponent(surveyId, linkedObjects, surveyItem, answer)
            else -> null
        }
    }
}
