/*
 * Describes a keyed, labelled consent option that can be opted into, enabled and started.
 */
package consent

interface ConsentSettings {

    val key: String

    val label: String

    fun isOptedIn(): Boolean

    fun setOptedIn(optedIn: Boolean)

    fun isAvailable(): Boolean

    fun setEnabled(enabled: Boolean)

    fun start()
}
