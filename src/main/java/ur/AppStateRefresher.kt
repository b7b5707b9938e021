package ur

import app.cache.CacheManager

/**
 * Refreshes the app's state after the selected event changes: values cached for the previous
 * event are dropped, so the new event's are read.
 */
class AppStateRefresher private constructor() {

    fun refresh() {
        CacheManager.getInstance().clear()
    }

    companion object {
        private val instance = AppStateRefresher()

        @JvmStatic
        fun getInstance() = instance
    }
}
