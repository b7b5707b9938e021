package app.registration

import app.sync.RegistrationStatus
import com.selbero.azimov.model.Event
import java.util.concurrent.ConcurrentHashMap

/**
 * The last registration status reported for each session, by serial; PENDING while a request runs.
 */
class RegistrationStatusCache {
    private val statuses = ConcurrentHashMap<Long, RegistrationStatus>()

    fun notifyStatus(event: Event, status: RegistrationStatus) {
        statuses[event.serial] = status
    }

    fun getStatus(event: Event): RegistrationStatus? = statuses[event.serial]

    companion object {
        private val instance = RegistrationStatusCache()

        @JvmStatic
        fun getInstance(): RegistrationStatusCache = instance
    }
}
