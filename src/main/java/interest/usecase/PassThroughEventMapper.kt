/*
 * Identity mapper that lets EventColumns events reach the tracker unchanged.
 */
package interest.usecase

import app.events.EventColumns

internal object PassThroughEventMapper : ((EventColumns) -> EventColumns) {
    override fun invoke(data: EventColumns): EventColumns {
        return data
    }
}
