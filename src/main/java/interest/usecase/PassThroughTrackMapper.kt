/*
 * Identity mapper that lets Category events reach the tracker unchanged.
 */
package interest.usecase

import app.events.Category

internal object PassThroughTrackMapper : ((Category) -> Category) {
    override fun invoke(data: Category): Category {
        return data
    }
}
