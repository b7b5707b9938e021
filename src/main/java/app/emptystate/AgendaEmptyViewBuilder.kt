/*
 * Fills an EmptyView with entries chosen by the schedule tab. Any tab other than MY_AGENDA gets
 * one schedule-empty entry at state 0. MY_AGENDA gets an agenda-empty entry at state 0, plus a
 * login-required entry at state 2 whose button runs the caller's action and logs an analytics
 * event. Every tab then also gets an entry at state -1 with the empty-day texts. Each icon is
 * tinted with the style's event background colour.
 */
package app.emptystate

import analyticsevents.MyAgendaLoginClickEvent
import app.analytics2.EventTracker
import app.schedule.ViewStyleResources
import app.schedule.style.ScheduleStyle
import app.schedule3.ScheduleConfig
import app.semantics.Semantics
import com.selbero.azimov.model.ThemeResources
import com.selbero.azimov.view.emptyview.EmptyView
import schedule2.UrlTyped

/**
 * Builds the agenda's empty view based on the current schedule tab.
 */
open class AgendaEmptyViewBuilder(
    protected open val theme: ScheduleStyle,
    protected open val semantics: Semantics,
    private val config: ScheduleConfig,
    protected open val analyticsTrackUseCase: EventTracker
) : EmptyViewBuilder {

    override fun buildEmptyView(
        tab: UrlTyped?,
        emptyView: EmptyView,
        action: (() -> Unit)?
    ) {
        // A null tab also takes this branch, because only an exact MY_AGENDA match selects the
        // agenda entries.
        if (tab != UrlTyped.ScheduleTab.MY_AGENDA) {
            EmptyView.Builder
                .of(emptyView)
                .state(0)
                .title(semantics.scheduleEmptyViewEmptyTitle)
                .message(semantics.scheduleEmptyViewEmptySubtitle)
                .icon(
                    ThemeResources.DrawableBuilder.forResource(ViewStyleResources.defaultAgendaIcon)
                        .build()?.apply {
                            // When the drawable builder yields null, no tint is applied and null
                            // is passed to icon.
                            setTint(theme.eventBgColor)
                        }
                )
                .build()
        } else {
            EmptyView.Builder.of(emptyView)
                .state(0)
                .title(semantics.agendaEmptyTitle)
                .message(semantics.agendaEmptySubtitle)
                .icon(
                    ThemeResources.DrawableBuilder.forResource(ViewStyleResources.myAgendaIcon)
                        .build()?.apply {
                            setTint(theme.eventBgColor)
                        }
                )
                .build()

            // Secondary item with the click action
            EmptyView.Builder.of(emptyView)
                .state(2)
                .title(semantics.agendaLoginRequiredEmptyTitle)
                .message(semantics.agendaLoginRequiredEmptySubtitle)
                .icon(
                    ThemeResources.DrawableBuilder.forResource(ViewStyleResources.myIxtaZoIcon)
                        .build()?.apply {
                            setTint(theme.eventBgColor)
                        }
                )
                .button(
                    { onEmptyActionClick(action, tab, this) },
                    semantics.agendaLoginButtonText
                )
                .build()
        }

        // Footer item
        EmptyView.Builder.of(emptyView)
            .state(-1)
            .title(semantics.scheduleEmptyDayTitle)
            .message(semantics.scheduleEmptyDaySubtitle)
            .build()
    }

    /**
     * Runs the caller's action first and then tracks MyAgendaLoginClickEvent. With a null action,
     * only the event is tracked.
     */
    private fun onEmptyActionClick(
        action: (() -> Unit)?,
        tab: UrlTyped?,
        emptyViewBuilder: AgendaEmptyViewBuilder
    ) {
        action?.invoke()
        // The button exists only in the MY_AGENDA branch, so this check repeats that branch's
        // condition and limits the event to that tab.
        if (tab == UrlTyped.ScheduleTab.MY_AGENDA) {
            emptyViewBuilder.analyticsTrackUseCase.trackEvent(MyAgendaLoginClickEvent())
        }
    }
}
