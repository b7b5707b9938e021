package app.ixtazo

import actions.ActionHandler
import app.linkaction2.LinkActionModel

/**
 * Flips the opening flag and leaves every other field of the action unchanged.
 */
class ToggleOpeningHandler : ActionHandler<LinkActionModel> {

    override fun handle(action: LinkActionModel): es.r_2<LinkActionModel> =
        es.r_2.g0(action.copy(isOpening = !action.isOpening))
}
