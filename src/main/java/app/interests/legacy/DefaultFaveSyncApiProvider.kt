/*
 * Supplies the shared FavoriteSyncApi instance each time it is invoked, as the default provider.
 */
package app.interests.legacy

import app.sync.FavoriteSyncApi

object DefaultFaveSyncApiProvider : () -> FavoriteSyncApi {
    override fun invoke(): FavoriteSyncApi = FavoriteSyncApi.getInstance()
}
