package weltera

import app.features.ComponentHolder
import surveys.SurveyRepository

/**
 * The web surveys feature, registered with the core under this class: where its surveys come from.
 */
interface WelteRaComponent : ComponentHolder {
    fun surveyRepository(): SurveyRepository
}
