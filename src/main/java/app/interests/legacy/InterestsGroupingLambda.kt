package app.interests.legacy

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

/**
 * Groups the identifiers by their type and collects the interests of each type on its own coroutine,
 * sending every interest to the producer scope.
 */
internal class InterestsGroupingLambda(
    private val from: List<ObjectIdentifier>,
    private val source: LegacyInterestsSource,
) : suspend (ProducerScope<Interest>) -> Unit {

    override suspend fun invoke(scope: ProducerScope<Interest>) {
        // Keys are the object type keys; a type with no identifiers has no entry, so its branch
        // below sends nothing.
        val sessionIds = from.groupBy { entity -> entity.objectType.type }

        // Each type runs in its own child coroutine, so a slow source for one type does not hold
        // back the others.
        scope.launch(block = SessionInterestsProducer(sessionIds, source, scope))

        scope.launch {
            // Private sessions go through FavoriteInterestEmitter rather than being sent directly
            // like the other types.
            sessionIds["private_session"]?.let { ids ->
                source.asSessionInterests(ids, "private_session").collect(FavoriteInterestEmitter(scope))
            }
        }

        scope.launch {
            sessionIds["invite_session"]?.let { ids ->
                source.asSessionInterests(ids, "invite_session").collect {
                    scope.send(it)
                }
            }
        }

        // Attendees, venues and entities all use asInterests; only their grouping keeps
        // them in separate coroutines.
        scope.launch {
            sessionIds["attendee"]?.let { ids ->
                source.asInterests(ids).collect {
                    scope.send(it)
                }
            }
        }

        scope.launch {
            sessionIds["venue"]?.let { ids ->
                source.asInterests(ids).collect {
                    scope.send(it)
                }
            }
        }

        scope.launch {
            sessionIds["entity"]?.let { ids ->
                source.asInterests(ids).collect {
                    scope.send(it)
                }
            }
        }
    }
}
