/*
 * Describes one selectable option; unless passed, textColor is read from the theme each time one
 * is constructed.
 */
package app.survey.viewmodel

import com.selbero.azimov.Controller
import com.selbero.azimov.model.ThemeResources

data class SurveyItemOptionViewModel(
    val id: String,
    val text: String,
    val textColor: Int = ThemeResources.getColor(Controller.getAppContext(), "survey_question_item_text_color", true),
)
