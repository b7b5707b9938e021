/*
 * Component contract that exposes a single EventRepository as its settings.
 */
package app.map.config

import app.modules.BaseComponent
import app.eventbus.EventRepository

interface SettingsHolder : BaseComponent {
    val settings: EventRepository
}
