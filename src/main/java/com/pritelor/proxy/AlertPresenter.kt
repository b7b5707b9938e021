/*
 * Builds an alert dialog whose title and button text come from FavoritesConfig and whose message
 * is a fixed resource, then posts it on the event bus tagged "alert".
 */
package com.pritelor.proxy

import alerts.AlertDialogFragment
import app.bus.EventBus
import config.FavoritesConfig
import events.ShowDialogEvent

class AlertPresenter {

    private val settings = FavoritesConfig()

    fun showAlert() {
        val fragment = AlertDialogFragment()
        fragment.arguments = AlertDialogFragment.Builder()
            .title(settings.alertTitle())
            .positiveButton(settings.alertButtonText())
            .message(R.string.dialog_force_update_text)
            .build()
        EventBus.post(ShowDialogEvent(fragment, "alert"))
    }
}
