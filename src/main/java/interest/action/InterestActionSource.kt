/*
 * Turns object identifiers into InterestActionModel values for the action framework, reading
 * interests from InterestsRepository. Repository interest streams are wrapped with
 * InterestsState.InterestsEmpty, and toActions adapts the repository's coroutine Flow to an Rx
 * Observable through the private ActionsFlow wrapper. parseAction looks up one interest
 * synchronously. toAction builds an idle model without touching the repository.
 */
package interest.action

import action3.ActionSource
import app.interests.legacy.Interest
import app.interests.legacy.InterestsRepository
import app.interests2.InterestsState
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.asObservable
import java.util.concurrent.TimeUnit

open class InterestActionSource(
    private val interestRepo: InterestsRepository
) : ActionSource<InterestActionModel> {

    override fun toActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<InterestActionModel>> {
        // Batches models per 400 ms or 1000 items and drops empty batches
        return ActionsFlow(
            interestRepo.observeInterestsFor(objectIdentifiers)
        ).asObservable()
            .buffer(400L, TimeUnit.MILLISECONDS, 1000)
            .filter { it.isNotEmpty() }
    }

    /**
     * Each interest from the repository stream becomes one model in the empty state.
     */
    override fun loadAction(): Observable<InterestActionModel> {
        return interestRepo.interests
            .map { interest -> InterestActionModel(interest, InterestsState.InterestsEmpty) }
    }

    @Throws(InterruptedException::class)
    override fun parseAction(objectIdentifier: ObjectIdentifier): InterestActionModel = runBlocking {
        when (val interest = interestRepo.getInterestForObject(objectIdentifier)) {
            null -> InterestActionModel(Interest(objectIdentifier), InterestsState.Error(null))
            else -> InterestActionModel(interest, InterestsState.InterestsEmpty)
        }
    }

    override fun toAction(objectIdentifier: ObjectIdentifier): InterestActionModel {
        return InterestActionModel(
            Interest(objectIdentifier),
            InterestsState.InterestsIdle
        )
    }

    private class ActionsFlow(
        private val upstream: Flow<Interest>,
    ): Flow<InterestActionModel> {

        override suspend fun collect(collector: FlowCollector<InterestActionModel>) {
            // Each collection collects upstream anew and emits one model per interest, in upstream
            // order.
            upstream.collect {
                collector.emit(
                    InterestActionModel(it, InterestsState.InterestsEmpty)
                )
            }
        }
    }
}
