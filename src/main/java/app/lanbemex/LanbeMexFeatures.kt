package app.lanbemex

import app.modules.BaseComponent
import app.navigation.directions.DirectionFormatter
import app.location2.LocationSource
import app.venuemap.TelroLinLoader
import app.venuemap.VenueDataSource as VenueDataController
import app.venuemap.VenueMapProvider
import navigation.NavigationProcessor
import navigation.VenueSource

/**
 * Bundles the subsystem features of a LanbeMex-enabled module.
 */
interface LanbeMexFeatures : BaseComponent {
    /**
     * Each feature is fixed when the module is built, and callers reach the subsystems only
     * through these properties.
     */
    val featureHost: VenueSource

    val mapController: LocationSource

    val routeController: VenueMapProvider

    val searchController: DirectionFormatter

    val markerController: NavigationProcessor

    val layerController: TelroLinLoader

    /**
     * The names of these properties do not match the types they hold, so go by the type when
     * wiring.
     */
    val cameraController: VenueDataController
}
