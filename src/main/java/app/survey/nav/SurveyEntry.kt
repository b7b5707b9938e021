package app.survey.nav

import app.modules.BaseComponent
import destination.Destination

/**
 * An entry point for the survey module.
 */
interface SurveyEntry : BaseComponent {

    /**
     * The destination for the survey.
     */
    val destination: Destination

}
