package survey

import app.survey.viewmodel.LinkedObjectViewModel
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveySubmit
import es.r_2
import view.BaseView
import survey2.SurveyViewState

/**
 * This is what survey presenters read answers, submit state, the survey target and the enabled
 * flag from.
 */
interface SurveyView : BaseView {

    fun answers(): r_2<SurveyAnswer<*>>

    fun submitState():r_2<SurveySubmit>

    fun survey(): r_2<LinkedObjectViewModel>

    fun isSubmitEnabled(): r_2<Boolean>

    fun setListener(listener: SurveyViewState)
}
