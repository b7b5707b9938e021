/*
 * Describes a survey link; linkedObject and linkParent default to null.
 */
package app.survey4

data class SurveyLinkDTO(
    val linkType: String,
    val surveyType: String,
    val linkedObject: LinkedObjectDTO? = null,
    val linkParent: String? = null
)
