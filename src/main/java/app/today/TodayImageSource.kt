package app.today

import com.pritelor.library.feature.today.data.TodayImageResponse
import kotlinx.coroutines.flow.Flow

/**
 * Describes objects which can source an image for the given cache
 */
interface TodayImageSource {

  /**
   * Cached and Network carry the same data type so consumers can tell where it came from. Error's
   * reason may be null when no throwable is available.
   */
  sealed class TodayImageState {
    /**
     * The data was successfully loaded from cache
     */
    data class Cached(val data: TodayImageResponse.Data) : TodayImageState()

    /**
     * The data was successfully loaded from network
     */
    data class Network(val data: TodayImageResponse.Data) : TodayImageState()

    /**
     * An error occurred and we could not load data from either the cache or the network
     */
    data class Error(val reason: Throwable? = null) : TodayImageState()
  }

  /**
   * Gets a flow of the Today updates
   */
  fun get(): Flow<TodayImageState>

}
