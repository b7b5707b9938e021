/*
 * Declares the settings read by the classes that LanbeMexFeaturesImpl builds: one config instance
 * goes to the beacon and GPS sources, the location repository, the navigation interactor and the
 * route direction formatter. The interface holds no defaults, so every implementation must supply
 * each text, switch, number and base URL itself.
 */
package app.lanbemex

/**
 * Values for the module come from this interface: the texts of its screens, errors and directions,
 * its switches, and the intervals and timeouts of finding the user's location (in seconds).
 */
interface LanbeMexConfig {
    val destinationInstruction: String
    val stairsUpInstruction: String
    val errorButtonText: String
    val networkErrorButtonText: String
    val noVenuesBody: String
    val noResultsTitle: String
    val noNetworkTitle: String
    val internetDisabledMessage: String
    val liftInstruction: String
    val isBeaconDataSourceEnabled: Boolean
    val beaconDisabledMessage: String
    val bluetoothNotSupportedMessage: String
    val errorBody: String
    val straightInstruction: String
    val noNetworkMessage: String
    val isGpsForNavigationEnabled: Boolean
    val stairsDownInstruction: String
    val isFindMyLocationEnabled: Boolean
    val isLogoShown: Boolean
    val locationTimeoutSeconds: Long
    val networkErrorTitle: String
    val locationPermissionMessage: String
    val isGpsDataSourceEnabled: Boolean
    val invalidDataTitle: String
    val networkErrorMessage: String
    /**
     * Returns a label for a given level number, so each floor can get its own text rather than one
     * fixed string.
     */
    fun getLevelLabel(zLevel: Int): String
    val findMeTitle: String
    val locationServicesDisabledMessage: String
    val locationNotFoundMessage: String
    /**
     * Also keyed by level number, separately from getLevelLabel.
     */
    fun getLevelTitle(zLevel: Int): String
    val turnLeftInstruction: String
    val bluetoothDisabledMessage: String
    val noBeaconMessage: String
    val turnRightInstruction: String
    val noNetworkButtonText: String
    val invalidDataMessage: String
    val enterBuildingInstruction: String
    val leaveBuildingInstruction: String
    val noBeaconWithGpsMessage: String
    val centerTitle: String
    val errorTitle: String
    val isNavigationEnabled: Boolean
    val zoomRadiusMultiplier: Double
    val defaultLevel: Int
    val defaultNavigationLevel: Int
    val isCenterButtonEnabled: Boolean
    val isInfoEnabled: Boolean
    val is3DModeEnabled: Boolean
    val updateInterval: Long
    val beaconPrioritySeconds: Long
    val isMetric: Boolean
    val travelSpeed: Double
    val mapBaseUrl: String
}
