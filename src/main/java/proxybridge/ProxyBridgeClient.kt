package proxybridge

import registration4.RegistrationStatus

/**
 * Reads the attendee's registration status of a session from what the registrations sync keeps.
 */
class ProxyBridgeClient(private val bridge: ProxyBridge) {

    /** The kept status of the session (by its serial, of any session type), or null when none is kept. */
    fun registrationStatus(serial: Long): RegistrationStatus? =
        bridge.database().rawQuery("SELECT status FROM registration WHERE id = ?", arrayOf(serial.toString())).use { cursor ->
            if (cursor.moveToFirst()) RegistrationStatus.valueOf(cursor.getString(0)) else null
        }
}
