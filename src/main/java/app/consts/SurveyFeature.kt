/*
 * Extends ComponentHolder with a factory for the survey screen's Category.
 */
package app.consts

import app.features.ComponentHolder

interface SurveyFeature: ComponentHolder {
    fun createScreen(): Category
}
