/*
 * Flips a stored interest between interested and not interested, saves it through the repository,
 * emits the result as a flow, and reports the change to analytics. The data object for analytics
 * comes from an injectable mapper, so a null mapping skips tracking entirely.
 */
package interest.usecase

import com.pritelor.core.model.ObjectIdentifier
import com.selbero.azimov.model.DataObject
import app.analytics2.EventTracker
import app.events.Category
import app.events.EventColumns
import app.interests.legacy.Interest
import app.interests.legacy.InterestState
import app.interests.legacy.InterestsRepository
import favorites.FavoriteSyncChecker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class InterestUseCase(
    private val interestConfig: FavoriteSyncChecker,
    private val interestsRepository: InterestsRepository,
    private val analyticsTrackUseCase: EventTracker,
    private val toDataObject: (ObjectIdentifier) -> DataObject? = DefaultInterestMapper,
) {

    // Toggles the interest state; emits the unchanged interest when the state is unknown or saving fails.
    open suspend fun updateToNextValue(interest: Interest): Flow<Interest> = flow {
        val newState = when (interest.status) {
            InterestState.Interested -> InterestState.NotInterested
            InterestState.NotInterested -> InterestState.Interested
            else -> {
                emit(interest)
                return@flow
            }
        }

        val newInterest = interest.copy(status = newState)
        // A failed save also skips analytics and the sync step.
        if (!interestsRepository.setInterest(newInterest)) {
            emit(interest)
            return@flow
        }

        // The new interest is emitted before analytics and sync run, so collectors receive it
        // first.
        emit(newInterest)
        reportInterestChange(newInterest)

        // When sync is enabled, the repository is queried with the new interest, and the result is
        // not used here.
        if (interestConfig.isSyncEnabled()) {
            interestsRepository.isInterested(newInterest)
        }
    }

    /**
     * Skips tracking when the identifier maps to no data object or the status is neither
     * toggleable state. Otherwise it sends an EventColumns and a Category event, with enable true
     * for interested.
     */
    protected open fun reportInterestChange(interest: Interest) {
        val ident = interest.objectIdentifier
        val dataObject = toDataObject(ident) ?: return
        val enable = when (interest.status) {
            InterestState.Interested -> true
            InterestState.NotInterested -> false
            else -> return
        }
        analyticsTrackUseCase.trackEvent<EventColumns>(
            EventColumns(
                dataObject,
                enable
            ),
            PassThroughEventMapper
        )
        analyticsTrackUseCase.trackEvent<Category>(Category(dataObject, enable), PassThroughTrackMapper)
    }

}
