/*
 * Defines an analytics event with a fixed versioned name and no properties.
 */
package analyticsevents

import app.analytics2.Event

class MyAgendaLoginClickEvent : Event {
  override val name = "my_agenda_login_click.v1"
  override val properties: Map<String, Any?> = mapOf()
}
