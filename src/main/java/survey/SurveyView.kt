/*
 * Defines the survey screen's contract: Rx streams of answers, submit state, the survey's linked
 * object and a submit-enabled flag, plus a way to set a view-state listener.
 */
package survey

import app.survey.viewmodel.LinkedObjectViewModel
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveySubmit
import io.reactivex.Observable
import view.BaseView
import survey2.SurveyViewState

interface SurveyView : BaseView {

    fun answers(): Observable<SurveyAnswer<*>>

    fun submitState():Observable<SurveySubmit>

    fun survey(): Observable<LinkedObjectViewModel>

    fun isSubmitEnabled(): Observable<Boolean>

    fun setListener(listener: SurveyViewState)
}
