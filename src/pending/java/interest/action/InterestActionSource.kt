package interest.action

import actions.ActionSource
import app.interests.legacy.Interest
import app.interests.legacy.InterestsRepository
import app.interests2.InterestsState
import com.pritelor.core.model.ObjectIdentifier
import es.r_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import ou.f
import java.util.concurrent.TimeUnit

open class InterestActionSource(
    private val interestRepo: InterestsRepository
) : ActionSource<InterestActionModel> {

    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): r_2<List<InterestActionModel>> {
        // Batches models per 400 ms or 1000 items and drops empty batches
        return ActionsFlow(
            interestRepo.observeInterestsFor(objectIdentifiers)
        ).f()
            .h(400L, TimeUnit.MILLISECONDS, 1000)
            .P { it.isNotEmpty() }
    }

    override fun getUpdates(): r_2<InterestActionModel> {
        // Every update is reported with the empty state, whatever the interest holds.
        return interestRepo.getInterests()
            .i0 { interest -> InterestActionModel(interest, InterestsState.InterestsEmpty) }
    }

    /**
     * Blocks the calling thread until the repository lookup finishes.
     */
    override fun getAction(objectIdentifier: ObjectIdentifier): InterestActionModel = runBlocking {
        when (val interest = interestRepo.getInterestForObject(objectIdentifier)) {
            // A missing interest yields a placeholder built from the identifier, with an error
            // state carrying no cause.
            null -> InterestActionModel(Interest(objectIdentifier), InterestsState.InterestsError(null))
            else -> InterestActionModel(interest, InterestsState.InterestsEmpty)
        }
    }

    /**
     * Builds the action without touching the repository, so it works before any data is loaded.
     */
    override fun getIdleAction(objectIdentifier: ObjectIdentifier): InterestActionModel {
        return InterestActionModel(
            Interest(objectIdentifier),
            InterestsState.InterestsIdle
        )
    }

    /**
     * Wraps each interest from the repository in a model with the empty state, in the order
     * received.
     */
    private class ActionsFlow(
        private val upstream: Flow<Interest>,
    ): Flow<InterestActionModel> {

        override suspend fun collect(collector: FlowCollector<InterestActionModel>) {
            upstream.collect {
                collector.emit(
                    InterestActionModel(it, InterestsState.InterestsEmpty)
                )
            }
        }
    }
}
