/*
 * Gives a survey item an id and ties answer type T to value type R; titleColor has no backing
 * field and reads the theme on every access.
 */
package app.survey.viewmodel

import com.selbero.azimov.Controller
import com.selbero.azimov.model.ThemeResources

interface SurveyQuestion<R, T : SurveyAnswer<out R>> : SurveyItem {
    val id: String

    val titleColor: Int
        get() = ThemeResources.getColor(
            Controller.getAppContext(),
            "survey_text_title_item_color",
            true
        )
}
