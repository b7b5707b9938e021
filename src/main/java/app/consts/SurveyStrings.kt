/*
 * Supplies the survey screens' titles, subtitles and button labels. Each one is looked up in app
 * config under its own key, with the matching bundled string resource passed alongside. Every
 * property is a getter, so both the config lookup and the resource lookup run again on each read
 * and follow config or locale changes.
 */
package app.consts

import android.content.Context
import app.config.AppConfig

/**
 * Open so a subclass can override single labels. The context is used only to read string
 * resources.
 */
open class SurveyStrings(private val context: Context) : SurveyComponentStrings {
    override val loginTitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_empty_view_login_title", context.getString(R.string.surveys_empty_view_login_title))
    override val loginCallToAction: String
        get() = AppConfig.requireString("SEMANTICS_surveys_empty_view_login_call_to_action", context.getString(R.string.surveys_empty_view_login_call_to_action))
    override val loginSubtitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_empty_view_login_subtitle", context.getString(R.string.surveys_empty_view_login_subtitle))
    override val emptyTitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_empty_view_empty_title", context.getString(R.string.surveys_empty_view_empty_title))
    override val emptySubtitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_empty_view_empty_subtitle", context.getString(R.string.surveys_empty_view_empty_subtitle))
    override val errorTitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_empty_view_error_title", context.getString(R.string.surveys_empty_view_error_title))
    override val submitButtonTitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_submit_button_title", context.getString(R.string.surveys_submit_button_title))
    /**
     * The submitted label uses the submit button key prefix, not the empty-view prefix used by the
     * title and subtitle properties.
     */
    override val submittedTitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_submit_button_submitted_title", context.getString(R.string.surveys_submit_button_submitted_title))
    override val errorSubtitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_empty_view_error_subtitle", context.getString(R.string.surveys_empty_view_error_subtitle))
    override val detailsSectionTitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_details_section_title", context.getString(R.string.surveys_details_section_title))
    override val detailsSectionSubtitle: String
        get() = AppConfig.requireString("SEMANTICS_surveys_details_section_subtitle", context.getString(R.string.surveys_details_section_subtitle))
}
