package favorites

import app.sync.FavoriteSyncApi

open class FavoriteSyncChecker(
    private val favoriteSyncApiProvider: () -> FavoriteSyncApi = { FavoriteSyncApi.getInstance() }
) {
    // Reads the provider on every call, so the current API instance decides; the setting queried
    // is favorite sync on click.
    open fun isSyncEnabled(): Boolean = favoriteSyncApiProvider().isSyncOnClickEnabled()
}
