package app.registration.data

import app.registration.timing.RegistrationTimeSpan
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import registration4.Registration

/**
 * Repository interface for accessing [Registration] and related data.
 */
interface ContentRepository {

    suspend fun loadIds(): List<String>

    suspend fun save(registration: Registration): Registration

    /**
     * The force flag is passed through to the implementation, which decides how it changes
     * updating.
     */
    suspend fun replaceAll(registrations: List<Registration>, force: Boolean): List<Registration>

    suspend fun loadByIds(ids: List<String>): List<ObjectIdentifier>

    /**
     * Outer flow emits per-registration flows for the given identifiers.
     */
    fun observeAll(identifiers: Set<ObjectIdentifier>?): Flow<Flow<Registration>>

    suspend fun merge(registrations: List<Registration>): List<Registration>

    /**
     * Returns the time spans of the session id and the given keys, keyed by session serial.
     */
    suspend fun loadTimeSpans(id: String, keys: List<String>): Map<String, RegistrationTimeSpan>

    suspend fun fetch(identifier: ObjectIdentifier): Registration
}
