/*
 * Map module contract: a component holder exposing region storage and a creator registry.
 */
package map.feature

import app.features.ComponentHolder
import mapregion.MapRegionRepository

interface MapModule : ComponentHolder {

    val mapStore: MapRegionRepository

    val creatorRegistry: MapCreatorRegistry
}
