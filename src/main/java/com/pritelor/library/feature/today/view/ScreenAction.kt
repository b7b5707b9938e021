/*
 * Defines the closed set of inputs a today screen can receive: loading, authentication changes,
 * deep links, clearing ephemeral state, and running or chaining action models tagged with the
 * layout they came from.
 */
package com.pritelor.library.feature.today.view

import action3.Action2
import android.net.Uri
import schedule2.AuthenticationState

sealed class ScreenAction {
    object LoadAction : ScreenAction() {
        /**
         * A plain object has no generated toString, so a short label is returned instead of the
         * default class-name-and-hash text.
         */
        override fun toString() = "Load"
    }

    data class AuthChangeAction(val state: AuthenticationState) : ScreenAction()
    data class DeepLinkAction2(val uri: Uri) : ScreenAction()
    object ClearEphemeralAction : ScreenAction() {
        override fun toString() = "ClearEphemeral"
    }

    data class ExecuteAction(val actionModel: Action2, val source: LayoutMode) : ScreenAction()

    /**
     * Action to consume first, followed by [nextAction].
     */
    data class ConsumeTakeOverAction(val takeOverAction: Action2, val nextAction: Action2, val source: LayoutMode?) : ScreenAction()

    enum class LayoutMode {
        Carousel,
        List;

        companion object
    }
}
