package app.consts

/**
 * The survey screen's texts as its feature hands them out (SurveyFeature.createScreen): the
 * survey card's title and subtitle on a detail page, the survey list's empty, error and
 * login-required states, and the submit button's labels (SurveyConfig).
 */
interface Category : SurveyConfig {
    val title: String
    val subtitle: String
    fun emptyTitle(): String
    fun emptyMessage(): String
    fun errorTitle(): String
    fun errorMessage(): String
    fun loginTitle(): String
    fun loginMessage(): String
    fun loginButtonText(): String
}
