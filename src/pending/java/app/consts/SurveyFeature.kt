package app.consts

import pg.ComponentHolder

/**
 * A ComponentHolder that also supplies the survey screen's Category.
 */
interface SurveyFeature: ComponentHolder {
    /**
     * Returns the Category shown for this feature's screen.
     */
    fun createScreen(): Category
}
