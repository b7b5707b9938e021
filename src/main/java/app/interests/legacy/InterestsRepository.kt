/*
 * Exposes an interests source and API through delegation and republishes changed interests through
 * one buffered channel, seen as an Rx Observable. Favorite changes from the event bus and
 * successful setInterest calls each launch a coroutine on the shared scope that sends interests
 * into that channel.
 */
package app.interests.legacy

import app.events.FavoriteGroup
import app.eventbus.EventRepository
import app.events.EventBusMessage
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asObservable

open class InterestsRepository(private val interestsApi: InterestsApi,
                               private val interestsSource: InterestsSource,
                               private val coroutineScope: CoroutineScope,
                               private val eventBus: EventRepository) : InterestsSource by interestsSource, InterestsApi by interestsApi {

  /**
   * Receivers share this channel, so each interest reaches only one subscriber of interests, not
   * every one.
   */
  private val interestsChannel = Channel<Interest>(Channel.BUFFERED)

  init {
    // Re-publish the interests of every favorite change seen on the event bus
    coroutineScope.launch {
      eventBus.events().filter { it is EventBusMessage }.collect {
        onFavoriteChange((it as EventBusMessage).favoriteGroup)
      }
    }
  }

  open val interests: Observable<Interest>
    get() = interestsChannel.receiveAsFlow().asObservable()

  open fun onFavoriteChange(favoriteChange: FavoriteGroup) {
    coroutineScope.launch {
      val interests = favoriteChange
          .items.map { indexedFave ->
            val objectName = interestsSource.getObjectNameById(indexedFave.model.serialId)
            val objectIdentifier = indexedFave.model.toObjectIdentifier(objectName)
            // Favorites whose object has no stored interest give null and are dropped below.
            interestsSource.getInterestForObject(objectIdentifier)
          }
          .filterNotNull()

      interests.forEach { interestsChannel.send(it) }
    }
  }

  override suspend fun setInterest(interest: Interest): Boolean {
    val interestSet = interestsSource.setInterest(interest)
    if (interestSet) {
      // Sending from a launched coroutine keeps setInterest from suspending when the channel
      // buffer is full.
      coroutineScope.launch {
        interestsChannel.send(interest)
      }
    }
    return interestSet
  }
}
