package app.push

/**
 * The push service's settings: whether push runs, and how geo push follows the device's location.
 */
interface PushConfig {
    val enabled: Boolean
    val locationEnabled: Boolean
    val locationAccuracy: String
    val distanceFilter: Float
    val locationInterval: Long
}
