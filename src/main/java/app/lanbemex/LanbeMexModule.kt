package app.lanbemex

import app.features.ComponentHolder

/**
 * A holder that gives the venue, region and locale together with the config and features they rely
 * on.
 */
interface LanbeMexModule : ComponentHolder {
    /** The argument key of the map region id. */
    val mapRegionIdArgumentKey: String

    /** The route of the full map screen. */
    val fullMapRoute: String

    /** The route of the venue picker. */
    val venuePickerRoute: String

    /**
     * Configuration keys and values of the module
     */
    val config: LanbeMexConfig

    /**
     * Features of the module
     */
    val features: LanbeMexFeatures
}
