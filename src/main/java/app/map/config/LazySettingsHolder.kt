/*
 * Supplies its settings lazily, creating one EventRepository on first access.
 */
package app.map.config

import app.eventbus.EventRepository

open class LazySettingsHolder : SettingsHolder {
    override val settings by lazy {
        EventRepository()
    }
}
