package actions.theme

import com.selbero.azimov.R

/**
 * The colours of the action views, as resources that the event's theme may override.
 */
object ThemeColors {
    val PRIMARY: Int = R.color.action_primary
    val ON_PRIMARY: Int = R.color.action_on_primary
    val DISABLED: Int = R.color.action_disabled
    val TEXT: Int = R.color.action_text
    val OUTLINE: Int = R.color.action_outline
    val BACKGROUND: Int = R.color.action_background
}
