package app.lanbemex

/**
 * Values for the module come from this interface, and all network, debug and key settings are read
 * through it.
 */
interface LanbeMexConfig {
    fun getEnabledA(): Boolean

    fun getSupportsMultiInstanceA(): Boolean

    fun getBaseUrlA(): String

    fun getApiVersionA(): String

    fun getLicenseKeyA(): String

    fun getVenueDataPathA(): String

    fun getVenueDataBaseUrlA(): String

    /**
     * The forced location debug settings are used together, with the latitude, longitude, text and
     * floor level read as a set.
     */
    fun getDebugForcedLocationEnabledA(): Boolean

    fun getDebugForcedLocationLatA(): Double

    fun getDebugForcedLocationLngA(): Double

    fun getDebugForcedLocationTextA(): String

    fun getDebugForcedLocationFloorLevelA(): String

    fun getDebugFromLocationTextA(): String

    fun getAllowNearestRegionSelectionA(): Boolean

    fun getDefaultRegionOverrideA(): String
    fun getDebugRegionSelectionPathA(): String
    fun getLogoutPathA(): String
    fun getOptOutA(): Boolean
    /**
     * The public and private keys are plain strings here, and nothing in this interface checks
     * their format.
     */
    fun getPublicKeyA(): String
    fun getPrivateKeyA(): String
    fun getSegmentDBPathA(): String
    fun getRudderStackPathA(): String
    fun getSecureA(): Boolean
    fun getNamespaceIdA(): String
    fun getDomainAT(): String
    fun getWebsocketTokenPathA(): String
    fun getBaseSocketUrl(): String
    fun getSearchDatabaseVersion(): String
    fun getSearchDatabaseName(): String
    fun getServerTokenPath(): String
    fun getTimeoutA(): Long
    fun getSearchDatabasePath(): String
    fun getHostA(): String
    fun getTokenA(): String
    fun getCacheEnabled(): Boolean
    fun getDebugLogsA(): Boolean
    fun getAnalyticsEnabled(): Boolean
    fun getCloseBeta(): Boolean
    /**
     * Indexed access returns a string for a given index, separate from the floor name looked up by
     * index.
     */
    operator fun get(index: Int): String
    fun getFloorName(index: Int): String
    fun getMapStyle(): String
    fun getDefaultFloor(): String
    fun getSearchDatabaseUrl(): String
    fun getRegionPath(): String
    fun getClientId(): String
    fun getUserAgent(): String
    fun getTileServerPath(): String
    fun getAssetsPath(): String
    /**
     * Durations, intervals and the timeout are Long values, while result and retry limits are Int.
     */
    fun getCacheDuration(): Long
    fun getLocationUpdateInterval(): Long
    fun getMaxSearchResults(): Int
    fun getRetryCount(): Int
    }
