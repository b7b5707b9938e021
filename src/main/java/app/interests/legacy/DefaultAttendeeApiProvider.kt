/*
 * Supplies the shared AttendeeApi instance each time it is invoked, as the default provider.
 */
package app.interests.legacy

import app.sync.AttendeeApi

object DefaultAttendeeApiProvider : () -> AttendeeApi {
    override fun invoke(): AttendeeApi = AttendeeApi.getInstance()
}
