/*
 * LanbeMexSettings supplies every LanbeMexConfig value by looking it up in AppConfig each time it
 * is read; nothing is cached, so each property access repeats the lookup. Text values use
 * requireString with a SEMANTICS_ key and a matching StringRes entry. Flags and numbers use a
 * CONFIG_ key with a literal default. The two level methods pick a template by the sign of zLevel
 * and hand it to formatLevel, which puts the level number in place of levelPlaceholder. The open
 * members let a subclass swap templates, the floor offset or the placeholder without touching that
 * mapping.
 */
package app.lanbemex

import app.config.AppConfig
import app.res2.StringRes
import com.prisaza.dm.android.utils.TelroLin

/**
 * The class holds no fields, so separate instances always return the same values for the same
 * AppConfig contents.
 */
open class LanbeMexSettings : LanbeMexConfig {

    /**
     * The navigation instructions share one naming rule: the AppConfig key is the StringRes name
     * with a SEMANTICS_ prefix, so adding an instruction means adding both.
     */
    override val destinationInstruction: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_direction_arrived", StringRes.lanbemex_navigation_direction_arrived)

    override val stairsUpInstruction: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_direction_stairs_up", StringRes.lanbemex_navigation_direction_stairs_up)

    override val errorButtonText: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_generic_call_to_action", StringRes.lanbemex_empty_view_generic_call_to_action)

    override val networkErrorButtonText: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_connection_failed_call_to_action", StringRes.lanbemex_empty_view_connection_failed_call_to_action)

    override val noVenuesBody: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_no_venues_body", StringRes.lanbemex_empty_view_no_venues_body)

    /**
     * noResultsTitle reads the no_venues_title key, the same group as noVenuesBody, not a key
     * named after results.
     */
    override val noResultsTitle: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_no_venues_title", StringRes.lanbemex_empty_view_no_venues_title)

    override val noNetworkTitle: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_no_internet_title", StringRes.lanbemex_empty_view_no_internet_title)

    override val internetDisabledMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_location_error_no_internet", StringRes.lanbemex_location_error_no_internet)

    /**
     * liftInstruction reads the elevator_up key; there is no matching going-down instruction here.
     */
    override val liftInstruction: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_direction_elevator_up", StringRes.lanbemex_navigation_direction_elevator_up)

    /**
     * Beacon lookup defaults to off, as do find-my-location and the GPS source, so positioning
     * needs explicit configuration.
     */
    override val isBeaconDataSourceEnabled: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_find_my_location_with_beacon", false)

    override val beaconDisabledMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_location_error_alert_disabled", StringRes.lanbemex_location_error_alert_disabled)

    override val bluetoothNotSupportedMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_location_error_unsupported", StringRes.lanbemex_location_error_unsupported)

    override val errorBody: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_generic_body", StringRes.lanbemex_empty_view_generic_body)

    override val straightInstruction: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_direction_walk_straight", StringRes.lanbemex_navigation_direction_walk_straight)

    override val noNetworkMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_no_internet_body", StringRes.lanbemex_empty_view_no_internet_body)

    /**
     * This GPS flag is separate from isGpsDataSourceEnabled and reads a different key, so the two
     * can be set independently.
     */
    override val isGpsForNavigationEnabled: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_use_gps_for_navigation", false)

    override val stairsDownInstruction: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_direction_stairs_down", StringRes.lanbemex_navigation_direction_stairs_down)

    /**
     * Defaults to false, so without configuration the find-my-location feature reports as disabled
     * no matter how the beacon and GPS source flags are set.
     */
    override val isFindMyLocationEnabled: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_find_my_location", false)

    override val isLogoShown: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_show_logo", false)

    /**
     * The key is last_location_expiry, with a default of 30.
     */
    override val locationTimeoutSeconds: Long
        get() = AppConfig.getLong("CONFIG_lanbemex_last_location_expiry", 30)

    override val networkErrorTitle: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_connection_failed_title", StringRes.lanbemex_empty_view_connection_failed_title)

    /**
     * locationPermissionMessage reads the service_denied key, while
     * locationServicesDisabledMessage reads service_disabled; the two must not be swapped.
     */
    override val locationPermissionMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_location_error_service_denied", StringRes.lanbemex_location_error_service_denied)

    override val isGpsDataSourceEnabled: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_find_my_location_with_gps", false)

    /**
     * invalidDataTitle and invalidDataMessage read the no_map title and body keys.
     */
    override val invalidDataTitle: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_no_map_title", StringRes.lanbemex_empty_view_no_map_title)

    override val networkErrorMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_connection_failed_body", StringRes.lanbemex_empty_view_connection_failed_body)

    /**
     * getLevelLabel produces the long text for a level; getLevelTitle gives the short symbol form
     * using the same rules.
     */
    override fun getLevelLabel(zLevel: Int): String {
        // The branches are checked in order, so every Int falls into exactly one of underground,
        // ground or floor.
        return when {
            // Negative levels lose their sign, so zLevel -2 gives the underground label with the
            // placeholder replaced by 2. Math.abs of Int.MIN_VALUE returns Int.MIN_VALUE, which
            // would put a negative number into the text.
            zLevel < 0 -> formatLevel(undergroundLabelText, Math.abs(zLevel))
            // zLevel is 0 here, so the ground label always gets 0 and firstFloorOffset is not
            // applied. Positive levels take the else branch: with the default offset of 1, zLevel
            // 3 becomes 4.
            zLevel == 0 -> formatLevel(groundLabelText, zLevel)
            else -> formatLevel(floorLabelText, zLevel + firstFloorOffset)
        }
    }

    override val findMeTitle: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_map_find_me_title", StringRes.lanbemex_map_find_me_title)

    override val locationServicesDisabledMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_location_error_service_disabled", StringRes.lanbemex_location_error_service_disabled)

    /**
     * The key names a navigation error for a missing beacon location, while noBeaconMessage reads
     * a location error key.
     */
    override val locationNotFoundMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_error_no_beacon_location_available", StringRes.lanbemex_navigation_error_no_beacon_location_available)

    /**
     * This follows the same level mapping as getLevelLabel but uses the symbol texts, so both must
     * change together to keep labels and symbols consistent.
     */
    override fun getLevelTitle(zLevel: Int) = when {
        // Same sign rule as getLevelLabel: zLevel -1 yields the underground symbol with 1 in place
        // of the placeholder.
        zLevel < 0 -> formatLevel(undergroundSymbolText, Math.abs(zLevel))
        // Ground passes zLevel, which is 0 here. Positive levels add firstFloorOffset just as
        // labels do, so label and symbol for one level show the same number.
        zLevel == 0 -> formatLevel(groundSymbolText, zLevel)
        else -> formatLevel(floorSymbolText, zLevel + firstFloorOffset)
    }

    override val turnLeftInstruction: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_direction_turn_left", StringRes.lanbemex_navigation_direction_turn_left)

    override val bluetoothDisabledMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_location_error_bluetooth_disabled", StringRes.lanbemex_location_error_bluetooth_disabled)

    override val noBeaconMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_location_error_no_beacons", StringRes.lanbemex_location_error_no_beacons)

    override val turnRightInstruction: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_direction_turn_right", StringRes.lanbemex_navigation_direction_turn_right)

    override val noNetworkButtonText: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_no_internet_call_to_action", StringRes.lanbemex_empty_view_no_internet_call_to_action)

    override val invalidDataMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_no_map_body", StringRes.lanbemex_empty_view_no_map_body)

    override val enterBuildingInstruction: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_direction_enter_building", StringRes.lanbemex_navigation_direction_enter_building)

    override val leaveBuildingInstruction: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_direction_exit_building", StringRes.lanbemex_navigation_direction_exit_building)

    /**
     * This message comes from the gps_location_warning key, used where beacon location is missing
     * and GPS is involved.
     */
    override val noBeaconWithGpsMessage: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_navigation_error_gps_location_warning", StringRes.lanbemex_navigation_error_gps_location_warning)

    override val centerTitle: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_center_button_text", StringRes.lanbemex_center_button_text)

    /**
     * errorTitle, errorBody and errorButtonText form the generic empty-view set; the network and
     * no-internet sets use their own keys.
     */
    override val errorTitle: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_empty_view_generic_title", StringRes.lanbemex_empty_view_generic_title)

    /**
     * Whether navigation is enabled
     */
    override val isNavigationEnabled: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_enable_navigation", true)

    /**
     * Multiplier for the zoom radius
     */
    override val zoomRadiusMultiplier: Double
        get() = AppConfig.getDouble("CONFIG_lanbemex_zoom_radius_multiplier", 1.5)

    /**
     * Default level
     */
    override val defaultLevel: Int
        get() = AppConfig.getInt("CONFIG_lanbemex_default_level", 0)

    /**
     * Symbol to use to represent an underground level
     */
    open val undergroundSymbolText: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_underground_symbol", StringRes.lanbemex_underground_symbol)

    /**
     * Symbol to use to represent a floor
     */
    open val floorSymbolText: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_floor_symbol", StringRes.lanbemex_floor_symbol)

    /**
     * Symbol to use to represent the ground level
     */
    open val groundSymbolText: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_ground_symbol", StringRes.lanbemex_ground_symbol)

    /**
     * Label to use to represent a floor
     */
    open val floorLabelText: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_floor_label", StringRes.lanbemex_floor_label)

    /**
     * Label to use to represent an underground level
     */
    open val undergroundLabelText: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_underground_label", StringRes.lanbemex_underground_label)

    /**
     * Label to use to represent the ground level
     */
    open val groundLabelText: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_ground_label", StringRes.lanbemex_ground_label)

    /**
     * Offset for first floor
     */
    open val firstFloorOffset: Int
        get() = AppConfig.getInt("CONFIG_lanbemex_first_floor_offset", 1)

    /**
     * Default level for navigation
     */
    override val defaultNavigationLevel: Int
        get() = AppConfig.getInt("CONFIG_lanbemex_default_level_for_navigation", 0)

    /**
     * Whether to enable the center button
     */
    override val isCenterButtonEnabled: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_enable_center_button", true)

    /**
     * Whether to enable the venue info button
     */
    override val isInfoEnabled: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_enable_venue_info_button", true)

    /**
     * Whether to enable 3D mode
     */
    override val is3DModeEnabled: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_enable_3d_mode", true)

    /**
     * This property is declared only here, not as an override, so it is reachable only through
     * LanbeMexSettings or a subclass.
     */
    open val currentLocationTitle: String
        get() = AppConfig.requireString("SEMANTICS_lanbemex_venue_list_current_location_title", StringRes.lanbemex_venue_list_current_location_title)

    /**
     * Find me frequency
     */
    override val updateInterval: Long
        get() = AppConfig.getLong("CONFIG_lanbemex_find_me_frequency", 5)

    /**
     * Period before falling back to GPS
     */
    override val beaconPrioritySeconds: Long
        get() = AppConfig.getLong("CONFIG_lanbemex_gps_fallback_period", 30)

    /**
     * Whether to use the metric system
     */
    override val isMetric: Boolean
        get() = AppConfig.getBoolean("CONFIG_lanbemex_use_metric_system", true)

    /**
     * Walking speed
     */
    override val travelSpeed: Double
        get() = AppConfig.getDouble("CONFIG_lanbemex_walking_speed", 1.4)

    /**
     * The map server's address (the map SDK's TelroLin.BASE_URL), which the backend serves
     */
    override val mapBaseUrl: String
        get() = AppConfig.requireString("CONFIG_map_base_url", TelroLin.BASE_URL)

    /**
     * Replaces the level placeholder in [string] with [level]
     */
    open fun formatLevel(string: String, level: Int)
            = string.replace(levelPlaceholder, level.toString())

    /**
     * formatLevel uses String.replace, which replaces every occurrence of this placeholder. A
     * template without it is returned unchanged, with no number. Overriding the placeholder
     * changes what both level methods look for.
     */
    open val levelPlaceholder: String
        get() = "{:level:}"

}
