/*
 * Declares a BaseComponent that hands out four survey services: a SubmitSurveyUseCase, a
 * SurveyErrorSource, an AnswerSubmissionService and a SurveyLinkProvider.
 */
package app.consts

import app.modules.BaseComponent
import app.survey4.SurveyErrorSource
import survey.answer.AnswerSubmissionService
import survey.links.SurveyLinkProvider
import survey.submit.SubmitSurveyUseCase

interface SurveyComponent: BaseComponent {
    fun getSurveyData(): SubmitSurveyUseCase
    fun getSurveyLoader(): SurveyErrorSource
    fun getSurveyAnswers(): AnswerSubmissionService
    fun getSurveyRenderer(): SurveyLinkProvider
}
