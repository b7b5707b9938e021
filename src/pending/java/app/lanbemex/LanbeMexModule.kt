package app.lanbemex

import app.features.ComponentHolder

/**
 * A holder that gives the venue, region and locale together with the config and features they rely
 * on.
 */
interface LanbeMexModule : ComponentHolder {
    fun getVenueId(): String

    /**
     * Configuration keys and values of the module
     */
    fun getConfiguration(): LanbeMexConfig

    /**
     * Features of the module
     */
    fun getFeatures(): LanbeMexFeatures

    fun getRegionId(): String

    fun getLocale(): String
}
