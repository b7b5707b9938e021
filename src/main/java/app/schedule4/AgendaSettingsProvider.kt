package app.schedule4

import schedule2.AuthenticationState

/**
 * Provides the authentication options that are shown on the agenda view.
 */
interface AgendaSettingsProvider {
    /**
     * Get the [AuthenticationState] for the view.
     *
     * @return authentication view options
     */
    val agendaSettings: AuthenticationState
}
