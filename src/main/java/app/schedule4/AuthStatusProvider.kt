/*
 * Reports AUTHENTICATED when the shared AttendeeApi instance holds a sync token and
 * NOT_AUTHENTICATED otherwise, checked again on each read.
 */
package app.schedule4

import schedule2.AuthenticationState
import app.sync.AttendeeApi

open class AuthStatusProvider : AgendaSettingsProvider {

    override val agendaSettings: AuthenticationState
        get() {

         return if (AttendeeApi.getInstance().hasSyncToken()) {
             AuthenticationState.AUTHENTICATED
         } else {
             AuthenticationState.NOT_AUTHENTICATED

         }


     }
}
