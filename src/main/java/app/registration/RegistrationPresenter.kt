package app.registration

import app.sync.FavoriteSyncApi
import app.ui.details.BooleanCallback

open class RegistrationPresenter : FavoriteSyncApi() {

    /**
     * Registration sync must finish before the parent sync starts; its result is ignored, so the
     * parent sync runs even when registration fails.
     */
    override fun sync(callback: BooleanCallback) {
        // Registrations are synced first, then the regular sync runs
        EventRegistrationSync().syncRegistration({ _ ->
            super@RegistrationPresenter.sync(callback)
        })
    }
}
