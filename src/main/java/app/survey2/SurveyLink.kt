package app.survey2

import app.common.LinkedObject

/**
 * Describes what a survey is linked to.
 */
data class SurveyLink(
    /**
     * the type of the link.
     */
    val linkType: String,
    /**
     * the type of the survey.
     */
    val surveyType: String,
    /**
     * the object the survey is linked to.
     */
    val linkedObject: LinkedObject?,
    /**
     * the id of the linked parent.
     */
    val linkParent: String?
)
