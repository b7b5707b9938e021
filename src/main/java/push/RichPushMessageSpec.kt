package push

import app.features.ComponentHolder
import components.PushComponent

/**
 * The rich push message screen's feature: its route and screen, and the texts the screen shows.
 */
interface RichPushMessageSpec : ComponentHolder {
    fun createComponent(): PushComponent
}
