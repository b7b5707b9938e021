/*
 * Adds a typed answer holder to the SurveyItem2 contract.
 */
package app.survey4

import survey.answer.AnswerDto

interface SurveyItem<T>: SurveyItem2 {
    val answer: AnswerDto<T>
}
