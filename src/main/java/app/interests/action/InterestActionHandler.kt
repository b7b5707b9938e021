/*
 * Turns one interest action into follow-up actions through a coroutine flow exposed as an RxJava
 * Observable. Idle and locked-status actions pass through unchanged and loaded ones become empty,
 * while any other action emits a cancelled copy, then one copy per interest the use case yields,
 * or an Error-state copy if that flow fails.
 */
package app.interests.action

import action3.ActionHandler2
import app.interests.legacy.InterestState.Locked
import app.interests2.InterestsState.InterestsCancelled
import app.interests2.InterestsState.InterestsEmpty
import app.interests2.InterestsState.Error
import app.interests2.InterestsState.InterestsIdle
import app.interests2.InterestsState.InterestsLoaded
import interest.action.InterestActionModel
import interest.usecase.InterestUseCase
import io.reactivex.Observable
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asObservable

class InterestActionHandler(
    private val interestUseCase: InterestUseCase,
) : ActionHandler2<InterestActionModel> {

    override fun handle(action: InterestActionModel): Observable<InterestActionModel> = flow {
        when {
            action.state == InterestsIdle -> {
                emit(action)
            }

            action.state == InterestsLoaded -> {
                emit(action.copy(state = InterestsEmpty))
            }

            // Reached only when neither state branch matched, so a Loaded action with a Locked
            // interest still becomes Empty rather than passing through.
            action.interest.status == Locked -> {
                emit(action)
            }

            else -> {
                // Emitted before the use case runs, so subscribers see Cancelled ahead of any
                // updated interest or error.
                emit(action.copy(state = InterestsCancelled))
                interestUseCase.updateToNextValue(action.interest)
                    .catch { error ->
                        // Failures are reported as the action's state
                        emit(action.copy(state = Error(error)))
                    }
                    .collect { interest ->
                        emit(action.copy(interest = interest))
                    }
            }
        }
    }.asObservable()
}
