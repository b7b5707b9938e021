package app.sessions

import schedule.model.DataExtensionModel
import schedule2.ExtraData

/**
 * Turns the data extensions of one key into the extra data shown with sessions; null leaves the
 * defaults in place.
 */
interface StatusMapper {
    fun mapStatuses(extensions: List<DataExtensionModel>): List<ExtraData>?
}
