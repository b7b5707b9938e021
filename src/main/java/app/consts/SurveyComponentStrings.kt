/*
 * Maps the survey texts, stored under their configured keys, onto Category and SurveyConfig, so an
 * implementer supplies only these properties.
 */
package app.consts

/**
 * The survey texts by their configured keys (SurveyStrings reads each one), handed on as the
 * screen's Category.
 */
interface SurveyComponentStrings : Category {
    val loginTitle: String
    val loginCallToAction: String
    val loginSubtitle: String
    val emptyTitle: String
    val emptySubtitle: String
    val errorTitle: String
    val submitButtonTitle: String
    val submittedTitle: String
    val errorSubtitle: String
    val detailsSectionTitle: String
    val detailsSectionSubtitle: String

    override val title: String get() = detailsSectionTitle
    override val subtitle: String get() = detailsSectionSubtitle
    override val submitLabel: String get() = submitButtonTitle
    override val submittedLabel: String get() = submittedTitle
    /**
     * Each function shares its name with a property, but Kotlin keeps the two apart, so
     * emptyTitle() returns the property and does not call itself.
     */
    override fun emptyTitle() = emptyTitle
    override fun emptyMessage() = emptySubtitle
    override fun errorTitle() = errorTitle
    override fun errorMessage() = errorSubtitle
    override fun loginTitle() = loginTitle
    override fun loginMessage() = loginSubtitle
    override fun loginButtonText() = loginCallToAction
}
