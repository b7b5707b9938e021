package app.cache

import app.events.ScreenCache

/** The in-memory caches of the selected event, emptied when another event is selected. */
class CacheManager private constructor() {

    /** Drops the cached screen configurations, so the next reads come from the new event. */
    fun clear() {
        ScreenCache.reset()
    }

    companion object {
        private val instance = CacheManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
