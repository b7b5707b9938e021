/*
 * Holds a survey's id, title, submission info and built items, as emitted by the loader.
 */
package app.survey4

import survey.submit.SubmitDTO
data class SurveyDTO(
    val id: String,
    val title: String,
    val submitDTO: SubmitDTO,
    val items: List<SurveyItem2>
)
