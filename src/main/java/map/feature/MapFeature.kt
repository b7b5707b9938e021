/*
 * Map feature module that exposes a region repository and a creator registry, plus a host
 * fragment, the "/map" path and the map view holder factory. The repository and registry are each
 * built on first access and then reused.
 */
package map.feature

import androidx.fragment.app.Fragment
import app.menu.ViewHolderFactories
import app.menu.ViewHolderFactory
import app.screens2.HostFragment
import mapregion.MapRegionDataSource
import mapregion.MapRegionRepository

class MapFeature : MapModule {

    /**
     * Lazy uses the default synchronized mode, so after the first read one instance is shared
     * across threads.
     */
    private val store by lazy(StoreFactory)
    private val registry by lazy(RegistryFactory)

    override val mapStore: MapRegionRepository
        get() = store

    override val creatorRegistry: MapCreatorRegistry
        get() = registry

    override fun createFragment(): Fragment = HostFragment()

    override fun getPath(): String = "/map"

    fun createChannels() {
    }

    override fun createViewHolderFactory(): ViewHolderFactory = ViewHolderFactories.MAP

    private object RegistryFactory : (() -> LinkedMapCreatorRegistry) {

        override fun invoke(): LinkedMapCreatorRegistry {
            return LinkedMapCreatorRegistry()
        }

    }

    private object StoreFactory : (() -> MapRegionDataSource) {

        override fun invoke(): MapRegionDataSource {
            return MapRegionDataSource()
        }

    }
}
