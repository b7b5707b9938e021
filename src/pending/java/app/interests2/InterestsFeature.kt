package app.interests2

import app.actions.ActionType

/**
 * Action type key identifying the interests feature.
 */
internal object InterestsFeature : ActionType {
    override val name: String = "interests"
}
