package app.registration.data

import answer.Answer
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.g_2
import registration4.Registration

/**
 * Repository interface for accessing [Registration] and related data.
 */
interface ContentRepository {

    suspend fun getIds(): List<String>

    suspend fun updateRegistration(registration: Registration): Registration

    /**
     * The force flag is passed through to the implementation, which decides how it changes
     * updating.
     */
    suspend fun updateRegistrations(registrations: List<Registration>, force: Boolean): List<Registration>

    suspend fun getIdentifiers(ids: List<String>): List<ObjectIdentifier>

    /**
     * Outer flow emits per-registration flows for the given identifiers.
     */
    fun observeRegistrations(identifiers: Set<ObjectIdentifier>): g_2<g_2<Registration>>

    suspend fun refreshRegistrations(registrations: List<Registration>): List<Registration>

    /**
     * Returns answers for the given keys, keyed by answer key.
     */
    suspend fun getAnswers(id: String, keys: List<String>): Map<String, Answer>

    suspend fun getRegistration(identifier: ObjectIdentifier): Registration
}
