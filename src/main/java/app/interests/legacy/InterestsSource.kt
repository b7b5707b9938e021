/*
 * Declares interest storage: saving an interest, looking one up per object identifier, resolving
 * object names by id, and observing interests for many objects.
 */
package app.interests.legacy

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow

interface InterestsSource {

    suspend fun setInterest(interest: Interest) : Boolean

    suspend fun getInterestForObject(objectIdentifier: ObjectIdentifier) : Interest?

    suspend fun getObjectNameById(id: Long): String?

    fun observeInterestsFor(objectIdentifiers: List<ObjectIdentifier>): Flow<Interest>
}
