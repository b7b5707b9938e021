/*
 * A base component contract that exposes one factory for a SessionItemConverter.
 */
package sponsorship2

import app.modules.BaseComponent
import app.sessions.SessionItemConverter

interface SponsorshipComponent : BaseComponent {

    fun createPresenter(): SessionItemConverter

}
