package app.consts

/**
 * The survey screen's labels that the survey mapper reads: the submit button's title before and
 * after the survey is submitted.
 */
interface SurveyConfig {
    val submitLabel: String
    val submittedLabel: String
}
