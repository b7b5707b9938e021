/*
 * Declares the session state and session loader a component exposes.
 */
package session

import app.modules.BaseComponent
import app.sessions.SessionLoader
import schedule.model.SessionSource

interface SessionComponent : BaseComponent {
    val sessionState: SessionSource?

    val sessionEvents: SessionLoader
}
