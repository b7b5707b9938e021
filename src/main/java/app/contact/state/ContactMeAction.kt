/*
 * Each action builds the next contact-me screen state, moving loading between idle, loading and
 * failed.
 */
package app.contact.state

import app.contactrequest.LoadingState
import viewmodel.StateReducer

sealed class ContactMeAction : StateReducer<ContactMeState>() {
    data class RequestComplete(val successful: Boolean, val contactMeStatus: String) : ContactMeAction() {
        /**
         * Keeps the request outcome and status, and sets loading back to idle.
         */
        override fun reduce(previousState: ContactMeState) = ContactMeState(successful, contactMeStatus, LoadingState.Idle)
    }

    class ShowLoading : ContactMeAction() {
        /**
         * Builds a fresh state, so any earlier sent result is reset to null.
         */
        override fun reduce(previousState: ContactMeState) = ContactMeState(loadingState = LoadingState.Loading)
    }

    /**
     * Shows the form as it stands.
     */
    class DisplayView : ContactMeAction() {
        override fun reduce(previousState: ContactMeState) = previousState
    }

    class ShowError : ContactMeAction() {
        /**
         * Failure also drops sent and status, leaving their default values.
         */
        override fun reduce(previousState: ContactMeState) = ContactMeState(loadingState = LoadingState.Failed)
    }
}
