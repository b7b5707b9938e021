package app.survey.viewmodel

import com.selbero.azimov.Controller
import com.selbero.azimov.model.ThemeResources

/**
 * A rating on a slider from minValue to maxValue in steps of increment, starting at defaultValue.
 */
internal data class RatingQuestion(
    override val id: String,
    val title: String,
    val answer: RatingQuestionAnswerViewModel,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val defaultValue: Int?,
    val increment: Int?,
) : SurveyQuestion<Int, RatingQuestionAnswerViewModel> {
    // The slider's colours, read from the theme like the title's.
    val indicatorColor: Int
        get() = ThemeResources.getColor(Controller.getAppContext(), "survey_slider_indicator_color", true)
    val trackColor: Int
        get() = ThemeResources.getColor(Controller.getAppContext(), "survey_slider_track_color", true)
    val minTextColor: Int
        get() = ThemeResources.getColor(Controller.getAppContext(), "survey_slider_min_text_color", true)
    val maxTextColor: Int
        get() = ThemeResources.getColor(Controller.getAppContext(), "survey_slider_max_text_color", true)
}
