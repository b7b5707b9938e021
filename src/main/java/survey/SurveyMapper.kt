/*
 * Converts surveys between DTOs and view models in both directions. toSections flattens a list of
 * surveys into a display list of one title, the question items and one submit row per survey,
 * built by toItemModel and toSubmitModel. The answer and submit converters turn view models back
 * into DTOs. applyAnswer puts a new answer into a question when it targets the same survey, item
 * and linked objects. The config supplies only the two submit button labels.
 */
package survey

import app.consts.SurveyConfig
import app.survey.viewmodel.LinkedObjectViewModel
import app.survey.viewmodel.MultiSelectQuestionAnswerViewModel
import app.survey.viewmodel.RatingQuestion
import app.survey.viewmodel.RatingQuestionAnswerViewModel
import app.survey.viewmodel.SingleSelectQuestion
import app.survey.viewmodel.SingleSelectQuestionAnswerViewModel
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveyItem
import app.survey.viewmodel.SurveyItemOptionViewModel
import app.survey.viewmodel.SurveyMultiSelectQuestionViewModel
import app.survey.viewmodel.SurveySubmit
import app.survey.viewmodel.SurveyTitle
import app.survey.viewmodel.TextAnswer
import app.survey.viewmodel.TextQuestion
import app.survey.viewmodel.TrueFalseAnswer
import app.survey.viewmodel.TrueFalseQuestion
import app.survey4.LinkedObjectDTO
import app.survey4.MultiSelectQuestionItemDTO
import app.survey4.RatingQuestionItemDTO
import app.survey4.SingleSelectQuestionItemDTO
import app.survey4.SurveyDTO
import app.survey4.SurveyItem2 as SurveyItemDTO
import app.survey4.TextQuestionItemDTO
import app.survey4.TrueFalseQuestionItemDTO
import survey.answer.AnswerDto
import survey.answer.MultiSelectQuestionAnswerDTO
import survey.answer.RatingQuestionAnswerDTO
import survey.answer.SingleSelectQuestionAnswerDTO
import survey.answer.TextQuestionAnswerDTO
import survey.answer.TrueFalseQuestionAnswerDTO
import survey.submit.SubmitDTO
/**
 * Mapper for surveys
 */
class SurveyMapper(
    private val config: SurveyConfig
) {

    /**
     * Copies type and id one to one, keeping order and duplicates; an empty list gives an empty
     * list.
     */
    fun toChoiceDtos(list: List<LinkedObjectViewModel>): List<LinkedObjectDTO> {
        return list.map { LinkedObjectDTO(it.type, it.id) }
    }

    /**
     * Inverse of toChoiceDtos, used for every answer and submit row read from DTOs.
     */
    fun toChoiceModels(list: List<LinkedObjectDTO>): List<LinkedObjectViewModel> {
        return list.map { LinkedObjectViewModel(it.type, it.id) }
    }

    /**
     * Picks the DTO class from the runtime class of the answer and copies survey id, linked
     * objects, item id, answer id and value. Any other SurveyAnswer subtype yields null, so
     * callers must handle an answer that cannot be converted.
     */
    fun toAnswerDto(answer: SurveyAnswer<*>): AnswerDto<*>? {
        return when (answer) {
            is TextAnswer -> TextQuestionAnswerDTO(
                answer.surveyId, toChoiceDtos(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            is SingleSelectQuestionAnswerViewModel -> SingleSelectQuestionAnswerDTO(
                answer.surveyId, toChoiceDtos(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            is MultiSelectQuestionAnswerViewModel -> MultiSelectQuestionAnswerDTO(
                answer.surveyId, toChoiceDtos(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            is RatingQuestionAnswerViewModel -> RatingQuestionAnswerDTO(
                answer.surveyId, toChoiceDtos(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            is TrueFalseAnswer -> TrueFalseQuestionAnswerDTO(
                answer.surveyId, toChoiceDtos(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            else -> {
                null
            }
        }
    }

    /**
     * The button label is not carried over; only survey id, linked objects and the submitted flag
     * go into the DTO.
     */
    fun toSubmitDto(viewModel: SurveySubmit): SubmitDTO {
        return SubmitDTO(
            viewModel.surveyId,
            toChoiceDtos(viewModel.linkedObjects),
            viewModel.isSubmitted
        )
    }

    fun toSections(surveys: List<SurveyDTO>): List<SurveyItem> {
        // HashSet.add returns false for an id already seen, so only the first survey with each id
        // is kept. For example, ids [a, b, a] give sections for a and b only.
        val set = HashSet<String>()
        // Each kept survey contributes its title, then its mappable items in order, then its
        // submit row. Items that toItemModel cannot map are dropped, so a survey with three items,
        // one of an unknown type, yields four entries.
        return surveys.filter { set.add(it.id) }.flatMap { surveyDTO ->
            listOf(
                SurveyTitle(surveyDTO.title)
            ) + surveyDTO.items.mapNotNull { item ->
                toItemModel(item)
            } + toSubmitModel(surveyDTO.submitDTO)
        }
    }

    /**
     * Mirror of toAnswerDto for answer DTOs; an unknown DTO subclass gives null.
     */
    fun toAnswerModel(answer: AnswerDto<*>): SurveyAnswer<*>? {
        return when (answer) {
            is TextQuestionAnswerDTO -> TextAnswer(
                answer.surveyId, toChoiceModels(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            is SingleSelectQuestionAnswerDTO -> SingleSelectQuestionAnswerViewModel(
                answer.surveyId, toChoiceModels(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            is MultiSelectQuestionAnswerDTO -> MultiSelectQuestionAnswerViewModel(
                answer.surveyId, toChoiceModels(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            is RatingQuestionAnswerDTO -> RatingQuestionAnswerViewModel(
                answer.surveyId, toChoiceModels(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            is TrueFalseQuestionAnswerDTO -> TrueFalseAnswer(
                answer.surveyId, toChoiceModels(answer.linkedObjects),
                answer.surveyItemId, answer.answerId, answer.value
            )
            else -> {
                null
            }
        }
    }

    /**
     * Map to a view model, or null for an unsupported item type.
     */
    fun toItemModel(surveyItemDTO: SurveyItemDTO): SurveyItem? {
        // Each branch also turns the item's embedded answer DTO into the matching answer model,
        // field for field as toAnswerModel does, so every mapped question carries an answer model.
        return when (surveyItemDTO) {
            is TextQuestionItemDTO -> TextQuestion(
                surveyItemDTO.id,
                surveyItemDTO.title,
                surveyItemDTO.answer.let {
                    TextAnswer(
                        it.surveyId, toChoiceModels(it.linkedObjects),
                        it.surveyItemId, it.answerId, it.value
                    )
                }
            )
            is SingleSelectQuestionItemDTO -> SingleSelectQuestion(
                surveyItemDTO.id,
                surveyItemDTO.title,
                surveyItemDTO.options.map {
                    // Options keep the DTO order, and only id and text are copied.
                    SurveyItemOptionViewModel(it.id, it.text)
                },
                surveyItemDTO.answer.let {
                    SingleSelectQuestionAnswerViewModel(
                        it.surveyId, toChoiceModels(it.linkedObjects),
                        it.surveyItemId, it.answerId, it.value
                    )
                }
            )
            is TrueFalseQuestionItemDTO -> TrueFalseQuestion(
                surveyItemDTO.id,
                surveyItemDTO.title,
                surveyItemDTO.options.map {
                    SurveyItemOptionViewModel(it.id, it.text)
                },
                surveyItemDTO.answer.let {
                    TrueFalseAnswer(
                        it.surveyId, toChoiceModels(it.linkedObjects),
                        it.surveyItemId, it.answerId, it.value
                    )
                }
            )
            is RatingQuestionItemDTO -> RatingQuestion(
                surveyItemDTO.id,
                surveyItemDTO.title,
                surveyItemDTO.answer.let {
                    // Unlike the other questions, the rating item also takes min and max values
                    // with their labels, a default and an increment, all passed unchanged from the
                    // DTO.
                    RatingQuestionAnswerViewModel(
                        it.surveyId, toChoiceModels(it.linkedObjects),
                        it.surveyItemId, it.answerId, it.value
                    )
                },
                minValue = surveyItemDTO.minValue,
                minText = surveyItemDTO.minText,
                maxValue = surveyItemDTO.maxValue,
                maxText = surveyItemDTO.maxText,
                defaultValue = surveyItemDTO.default,
                increment = surveyItemDTO.increment
            )
            is MultiSelectQuestionItemDTO -> SurveyMultiSelectQuestionViewModel(
                surveyItemDTO.id,
                surveyItemDTO.title,
                surveyItemDTO.options.map {
                    SurveyItemOptionViewModel(it.id, it.text)
                },
                surveyItemDTO.answer.let {
                    MultiSelectQuestionAnswerViewModel(
                        it.surveyId, toChoiceModels(it.linkedObjects),
                        it.surveyItemId, it.answerId, it.value
                    )
                }
            )
            else -> {
                // Returning null here is what lets toSections drop unsupported items.
                null
            }
        }
    }

    fun toSubmitModel(submitDTO: SubmitDTO): SurveySubmit {
        // The button text follows the DTO's submitted flag: submittedLabel once submitted,
        // submitLabel otherwise.
        val title = if (submitDTO.submitted) {
            config.submittedLabel
        } else {
            config.submitLabel
        }
        return SurveySubmit(
            submitDTO.surveyId,
            toChoiceModels(submitDTO.linkedObjects),
            title, submitDTO.submitted
        )
    }

    /**
     * Returns a copy of the question holding the new answer. It returns null when the item is not
     * a question, or when the answer belongs to another survey, item or set of linked objects.
     * Linked-object lists are compared with list equality, so both order and contents must match.
     */
    fun applyAnswer(item: SurveyItem, answer: SurveyAnswer<*>): SurveyItem? {
        return if (item is TextQuestion) {
            if (item.answer.surveyId == answer.surveyId && item.answer.surveyItemId == answer.surveyItemId
                && item.answer.linkedObjects == answer.linkedObjects
            ) {
                // Precondition: an answer that matches these ids must be a TextAnswer, or this
                // cast throws ClassCastException; the same holds for each branch below with its
                // own answer type.
                item.copy(answer = answer as TextAnswer)
            } else {
                null
            }
        } else if (item is SingleSelectQuestion) {
            if (item.answer.surveyId == answer.surveyId && item.answer.surveyItemId == answer.surveyItemId
                && item.answer.linkedObjects == answer.linkedObjects
            ) {
                item.copy(answer = answer as SingleSelectQuestionAnswerViewModel)
            } else {
                null
            }
        } else if (item is SurveyMultiSelectQuestionViewModel) {
            if (item.answer.surveyId == answer.surveyId && item.answer.surveyItemId == answer.surveyItemId
                && item.answer.linkedObjects == answer.linkedObjects
            ) {
                item.copy(answer = answer as MultiSelectQuestionAnswerViewModel)
            } else {
                null
            }
        } else if (item is RatingQuestion) {
            if (item.answer.surveyId == answer.surveyId && item.answer.surveyItemId == answer.surveyItemId
                && item.answer.linkedObjects == answer.linkedObjects
            ) {
                item.copy(answer = answer as RatingQuestionAnswerViewModel)
            } else {
                null
            }
        } else if (item is TrueFalseQuestion) {
            if (item.answer.surveyId == answer.surveyId && item.answer.surveyItemId == answer.surveyItemId
                && item.answer.linkedObjects == answer.linkedObjects
            ) {
                item.copy(answer = answer as TrueFalseAnswer)
            } else {
                null
            }
        } else {
            // Titles, submit rows and any other item kinds never take an answer.
            null
        }
    }

}
