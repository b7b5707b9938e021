/*
 * Singleton ActionType named "interests", used as InterestsActionComponent's type.
 */
package app.interests2

import action3.ActionType

internal object InterestsFeature : ActionType {
    override val name: String = "interests"
}
