package app.lanbemex

import app.analytics2.EventTracker
import app.location.BeaconLocationSource
import app.location.GpsLocationSource
import app.location2.AndroidLocationPermissionHelper
import app.location2.LocationRepository
import app.location2.LocationSource
import app.maps.InstalledMapFinder
import app.maps.MapFinder
import app.telrolin.DefaultRemoteTelroLinDataSource
import app.telrolin.RemoteTelroLinDataSource
import app.navigation.directions.DirectionFormatter
import app.navigation.directions.RouteDirectionFormatter
import app.venuemap.TelroLinLoader
import app.venuemap.MapRegionTelroLinLoader
import app.venuemap.MapRegionParser
import app.venuemap.VenueDataSource as VenueDataController
import app.venuemap.VenueDataProvider
import app.venuemap.VenueMapLoader
import app.venuemap.VenueMapProvider
import com.prisaza.dm.android.mapsdk.MapView
import mapdata.DefaultMapRegionDataSource
import mapdata.TelroLinRepository
import mapdata.TelroLinRepositoryImpl
import mapdata.MapRegionDataSource
import mapdata.VenueRegionIdSource
import navigation.NavigationInteractor
import navigation.NavigationProcessor
import navigation.VenueSource
import navigation.VenueSourceImpl
import venue.data.VenueDataSource
import venue.data.VenueDataSourceImpl

/**
 * Default features of the module
 */
public class LanbeMexFeaturesImpl(
    val config: LanbeMexConfig,
    private val analyticsTrackUseCase: EventTracker
) : LanbeMexFeatures {
    /**
     * Every dependency is lazy, so each is built on first use and then reused, and nothing is
     * built if the feature is never read.
     */
    val mapFinder: MapFinder by lazy {
        InstalledMapFinder()
    }

    /**
     * This reads remoteTelroLinDataSource, which is declared below, and that works because lazy
     * properties are resolved on first access.
     */
    val telroLinRepository: TelroLinRepository by lazy {
        TelroLinRepositoryImpl(
            mapFinder,
            remoteTelroLinDataSource
        )
    }

    val mapRegionDataSource: MapRegionDataSource by lazy {
        DefaultMapRegionDataSource()
    }

    val remoteTelroLinDataSource: RemoteTelroLinDataSource by lazy {
        DefaultRemoteTelroLinDataSource()
    }

    /**
     * venueRepository is one shared instance used by venueDataSource, venueMapProvider and
     * venueSource, so they all see the same data.
     */
    val venueRepository: VenueDataSource by lazy {
        VenueDataSourceImpl()
    }

    /**
     * venueMapProvider depends on this loader, so both share the same mapRegionDataSource and
     * telroLinRepository.
     */
    override val telroLinLoader: TelroLinLoader by lazy {
        MapRegionTelroLinLoader(
            mapRegionDataSource,
            telroLinRepository,
            MapRegionParser()
        )
    }

    override val venueDataSource: VenueDataController by lazy {
        VenueDataProvider(
            venueRepository,
            analyticsTrackUseCase
        )
    }

    override val venueMapProvider: VenueMapProvider by lazy {
        VenueMapLoader(
            venueRepository,
            VenueRegionIdSource(),
            telroLinLoader
        )
    }

    /**
     * Beacon and GPS sources are both given the config, and this repository itself is used by
     * navigationProcessor.
     */
    override val locationSource: LocationSource by lazy {
        LocationRepository(
            BeaconLocationSource(config),
            GpsLocationSource(config),
            AndroidLocationPermissionHelper(),
            config
        )
    }

    /**
     * This uses the same locationSource instance rather than creating a second location repository.
     */
    override val navigationProcessor: NavigationProcessor by lazy {
        NavigationInteractor(
            config,
            locationSource
        )
    }

    override val directionFormatter: DirectionFormatter by lazy {
        RouteDirectionFormatter(config)
    }

    override val venueSource: VenueSource by lazy {
        VenueSourceImpl(venueRepository)
    }

    /**
     * Multi-instance mode is a global MapView setting, so calling this affects every map view, not
     * only this module's.
     */
    fun enableMultiInstance() {
        MapView.setUseMultiInstance(true)
    }
}
