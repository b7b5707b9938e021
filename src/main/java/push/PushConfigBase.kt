package push

import app.push.PushConfig

/**
 * A push config read from the app's settings: push runs when its credentials are there, geo push
 * when it is switched on.
 */
abstract class PushConfigBase : PushConfig {
    abstract fun minSeconds(): Long

    abstract fun minDistance(): Float

    abstract fun accuracy(): String

    abstract fun hasPushCredentials(): Boolean

    abstract fun isEnabled(): Boolean

    override val enabled: Boolean
        get() = hasPushCredentials()

    override val locationEnabled: Boolean
        get() = isEnabled()

    override val locationAccuracy: String
        get() = accuracy()

    override val distanceFilter: Float
        get() = minDistance()

    override val locationInterval: Long
        get() = minSeconds()
}
