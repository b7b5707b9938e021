/*
 * Contract for sending favorites to the server and getting its response.
 */
package app.favorites

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse

interface FavsSyncService {
    suspend fun syncFavorites(list: List<ProxyFavsItem>): ProxyFavsResponse
}
