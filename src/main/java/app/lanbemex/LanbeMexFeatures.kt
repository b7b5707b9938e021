/*
 * Groups the venue, location, map, direction and navigation services as read-only properties of
 * one component; LanbeMexFeaturesImpl creates each lazily and shares one venue repository among
 * several of them.
 */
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
    val venueSource: VenueSource

    val locationSource: LocationSource

    val venueMapProvider: VenueMapProvider

    val directionFormatter: DirectionFormatter

    val navigationProcessor: NavigationProcessor

    val telroLinLoader: TelroLinLoader

    val venueDataSource: VenueDataController
}
