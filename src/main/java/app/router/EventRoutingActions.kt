/*
 * Builds the steps of an event deep-link route as Action objects. Each step takes a RoutingContext
 * and returns an Observable that emits either a context updated with withParams or one marked
 * failed with fail. Steps pass data to each other through the params map. checkEventExistsAction
 * stores the looked-up EventDTO under "event", which later steps read, and
 * checkLoginRequiredAction may set "passwordlessLoginRequired", which the select step consumes.
 * Selecting and deselecting change shared app state: the current database name, caches and
 * Loader.appInitialized.
 */
package app.router

import app.cache.CacheManager
import app.clusterapi.EventDTO
import app.config.AppConfig
import app.config.SemanticStrings
import app.wiring.AppComponent
import app.controller.DialogProvider
import app.errors.NotActiveKind
import app.errors.NotFoundKind
import app.errors.RoutingFailure
import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import logout.LogoutDialogFragment
import app.login.LoginHelper
import app.multievent.MultiEventComponent
import app.navigation.NavigationComponent
import app.util.ApiSigning
import app.res2.StringRes
import data.Action
import data.fail
import data.withMessage
import data.RoutingContext
import errors.RoutingError
import app.sync.AttendeeApi
import app.sync.SyncPrefs
import snackbar.SnackbarBuilder
import androidx.fragment.app.FragmentActivity
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Loader
import com.selbero.azimov.model.CachePrefs
import io.reactivex.Observable
import java.lang.ref.WeakReference
import navigation2.NavMenuItem
import navigation2.NavMenuProvider

class EventRoutingActions {

    /**
     * The companion is named, so each factory is called on the class itself, as in
     * EventRoutingActions.checkComingSoonAction().
     */
    companion object actions {

        /**
         * If no "currentEvent" is set yet, this switches the app to the EventDTO in "event" and
         * records its id as "currentEvent". A context that already has "currentEvent" skips the
         * switch. Afterwards, if checkLoginRequiredAction flagged "passwordlessLoginRequired", it
         * signs in with the "token" and "refresh" params before emitting.
         */
        private fun selectEventAction(routingContext: RoutingContext): Observable<RoutingContext> {
            val updatedContext: RoutingContext

            if (routingContext.params["currentEvent"] == null) {
                if (routingContext.params["event"] == null) {
                    return Observable.just(
                        fail(
                            routingContext,
                            RoutingError("pid key not populated.")
                        )
                    )
                }

                if (routingContext.params["currentActivity"] == null) {
                    return Observable.just(
                        fail(
                            routingContext,
                            RoutingError("currentActivity key not populated.")
                        )
                    )
                }

                // The cast throws unless an EventDTO was stored under "event". Its id becomes both
                // the database name and the new "currentEvent".
                val pidKey = routingContext.params["event"] as EventDTO
                defaultInstance().getAppComponent2(AppInfoProvider::class).setCurrentDbName(pidKey.id)

                // Order matters here: the database name is set first, then the access is recorded
                // synchronously, because blockingAwait holds this call until the Completable
                // finishes.
                defaultInstance().getAppComponent2(MultiEventComponent::class).createFilter().eventAccessed(pidKey)
                    .blockingAwait()

                // Clears the shared CacheManager once the switch has been made.
                CacheManager.getInstance().clear()
                // With no local database and no network, the event cannot be opened. The
                // no-network snackbar is shown, and the database name set above is reset to null,
                // undoing the switch before the route fails.
                if (defaultInstance().getAppComponent2(AppComponent::class).createLocalSource().getCurrentDatabase() == null && !ApiSigning.isNetworkAvailable()) {
                    SnackbarBuilder.create().message(StringRes.NO_NETWORK_MESSAGE).show()
                    ProductCore.getInstance().getAppComponent2(AppInfoProvider::class).setCurrentDbName(null)
                    return Observable.just(
                        fail(
                            routingContext,
                            RoutingFailure("Event code is not available offline")
                        )
                    )
                }

                // Later steps and the passwordless branch below see the event id under
                // "currentEvent".
                updatedContext = routingContext.withParams(mapOf("currentEvent" to pidKey.id))
            } else {
                updatedContext = routingContext
            }

            // Observable.create is lazy, so nothing in this block runs until the route subscribes.
            return Observable.create { emitter ->
                if (updatedContext.params.containsKey("passwordlessLoginRequired")) {
                    // Fetch the token from the params
                    val token: String = updatedContext.params["token"] as String
                    // Both casts throw if the key is missing. checkLoginRequiredAction only sets
                    // the flag when "token" and "refresh" are both present.
                    val refresh: String = updatedContext.params["refresh"] as String

                    // Attempt to sign the attendee in with passwordless authentication API
                    AttendeeApi.getInstance().setAuthTokens(token, refresh) { result ->
                        if (result == true) {
                            emitter.onNext(
                                updatedContext.withParams(
                                    mapOf(
                                        "passwordlessResult" to result
                                    )
                                )
                            )
                            emitter.onComplete()
                        } else {
                            // A rejected token undoes the event selection by clearing the database
                            // name before the failed context is emitted.
                            ProductCore.getInstance().getAppComponent2(AppInfoProvider::class).setCurrentDbName(null)
                            emitter.onNext(
                                fail(
                                    updatedContext,
                                    RoutingFailure("Passwordless authentication failed")
                                )
                            )
                        }
                    }
                } else {
                    emitter.onNext(updatedContext)
                    emitter.onComplete()
                }
            }
        }

        /**
         * Passes the context on unchanged only when the EventDTO in "event" is active. An inactive
         * event fails with NotActiveKind, which sets it apart from other failures, and a missing
         * "event" gives a RoutingError.
         */
        fun checkComingSoonAction(): Action {
            return Action("Check if event is coming soon") { routingContext ->
                val pidKey = routingContext.params["event"] as EventDTO?

                if (pidKey == null) {
                    Observable.just(
                        fail(
                            routingContext,
                            RoutingError("pid key not populated.")
                        )
                    )
                } else {
                    if (pidKey.isActive) {
                        Observable.just(routingContext)
                    } else {
                        Observable.just(
                            fail(
                                routingContext,
                                RoutingFailure(
                                    "Event code is not active.",
                                    NotActiveKind
                                )
                            )
                        )
                    }
                }
            }
        }

        fun getSelectedEventAction(): Action {
            return Action(
                "Get currently selected event"
            ) {
                // Reads the event code already stored in the app info. A null or empty code leaves
                // the context untouched; otherwise the code becomes "currentEvent", which makes
                // the select step skip switching databases.
                val selectedEvent = ProductCore.getInstance().getAppComponent2(AppInfoProvider::class).appInfo.eventCode
                if (selectedEvent.isNullOrEmpty()) {
                    Observable.just(it)
                } else {
                    Observable.just(
                        it.withParams(
                            mapOf("currentEvent" to selectedEvent)
                        )
                    )
                }
            }
        }

        /**
         * Deselects only when a selected event ("currentEvent") exists and the deep link names a
         * different one ("eventCode"). For example, "A" against "B" deselects, while "A" against
         * "A", or a missing key, passes the context through. Deselecting clears CachePrefs and the
         * database name, sets Loader.appInitialized to false and maps "currentEvent" to null, so
         * the select step will switch.
         */
        fun deselectEventAction(): Action {
            return Action(
                "Deselect current event"
            ) { routingContext ->
                val params = routingContext.params

                // The values are typed Any?, so != compares them with equals, not by identity.
                if (params["currentEvent"] != null && params["eventCode"] != null && params["currentEvent"] != params["eventCode"]) {
                    // A signed-in attendee with multi-profile enabled must confirm first, through
                    // the logout-on-switch dialog.
                    if (AttendeeApi.getInstance()
                            .hasSyncToken() && AppConfig.isAttendeeMultiProfileEnabled()
                    ) {
                        // The emitter completes only from the dialog's result listener, so the
                        // route waits for the user's answer.
                        Observable.create<RoutingContext> { emitter ->
                            val dialog = DialogProvider.createDialog(
                                false,
                                SemanticStrings.getLogoutSwitchEvents(),
                                true
                            ) as LogoutDialogFragment

                            dialog.setOnResultListener { result ->
                                if (result == true) {
                                    CachePrefs.getInstance().clear()
                                    ProductCore.getInstance().getAppComponent2(AppInfoProvider::class).setCurrentDbName(null)
                                    Loader.appInitialized = false
                                    emitter.onNext(
                                        routingContext.withParams(
                                            mapOf("currentEvent" to null)
                                        )
                                    )
                                } else {
                                    // Cancelling attaches a message but keeps the current
                                    // selection; "currentEvent" stays set.
                                    emitter.onNext(
                                        routingContext.withMessage("User cancelled")
                                    )
                                }
                                emitter.onComplete()
                            }
                        }
                    } else {
                        // Without a sync token or without multi-profile, the same reset happens
                        // without asking.
                        CachePrefs.getInstance().clear()
                        ProductCore.getInstance().getAppComponent2(AppInfoProvider::class).setCurrentDbName(null)
                        Loader.appInitialized = false
                        Observable.just(
                            routingContext.withParams(
                                mapOf("currentEvent" to null)
                            )
                        );
                    }
                } else {
                    Observable.just(routingContext)
                }
            }
        }

        /**
         * Looks up the deep link's "eventCode" through the multi-event filter and stores the found
         * EventDTO under "event" for the later steps. A missing "eventCode" gives a RoutingError.
         */
        fun checkEventExistsAction(): Action {
            return Action(
                "Check if event exists"
            ) { routingContext ->
                val eventCode: String? = routingContext.params["eventCode"] as String?

                if (eventCode == null) {
                    Observable.just(
                        fail(
                            routingContext,
                            RoutingError("eventCode key not populated.")
                        )
                    )
                } else {
                    val megComponent =
                        ProductCore.getInstance().getComponent(MultiEventComponent::class.java)

                    // getEventById may find nothing; defaultIfEmpty turns that empty result into a
                    // NotFoundKind failure instead of an empty route.
                    megComponent.createFilter().getEventById(eventCode)
                        .map { dto -> routingContext.withParams(mapOf("event" to dto)) }
                        .defaultIfEmpty(
                            fail(
                                routingContext,
                                RoutingFailure(
                                    "Could not find event code specified in deeplink.",
                                    NotFoundKind
                                )
                            )
                        )
                        .toObservable()
                }
            }
        }

        /**
         * Needs "event" and a WeakReference to a FragmentActivity under "currentActivity". The
         * context passes straight on when no login is needed. Otherwise the step either flags
         * passwordless sign-in for a magic link or shows the login flow and waits for its
         * callback.
         */
        fun checkLoginRequiredAction(): Action {
            return Action(
                "Check if event requires login and prompt user"
            ) { routingContext ->
                if (routingContext.params["event"] == null) {
                    Observable.just(
                        fail(
                            routingContext,
                            RoutingError("pid key not populated.")
                        )
                    )
                } else {
                    Observable.create<RoutingContext> { emitter ->
                        val currentActivity: FragmentActivity? =
                            (routingContext.params["currentActivity"] as? WeakReference<*>)?.get() as FragmentActivity?

                        if (currentActivity == null) {
                            emitter.onNext(
                                fail(
                                    routingContext,
                                    RoutingError("Reference to activity lost.")
                                )
                            )
                            emitter.onComplete()
                        } else {
                            val eventDTO = routingContext.params["event"] as EventDTO
                            // Login is skipped when the event does not require it or when a
                            // "Sync_token" is already saved.
                            if (!eventDTO.isLoginRequired || SyncPrefs.hasKey("Sync_token")) {
                                emitter.onNext(routingContext)
                                emitter.onComplete()
                            } else {
                                // The cast throws if "rawPath" is absent.
                                val path: String = routingContext.params["rawPath"] as String
                                // Passes the unchanged context on once LoginHelper invokes this
                                // callback. Until then, this step emits nothing.
                                val callback = Runnable {
                                    emitter.onNext(routingContext)
                                    emitter.onComplete()
                                }

                                // If path contains "/magic-link" and passwordless authentication parameters are present
                                if (path.contains("/magic-link") &&
                                    routingContext.params.containsKey("token") &&
                                    routingContext.params.containsKey("refresh")
                                ) {

                                    // Set a flag indicating passwordless login is required
                                    emitter.onNext(
                                        routingContext.withParams(
                                            mapOf(
                                                "passwordlessLoginRequired" to true
                                            )
                                        )
                                    )
                                    // Sign-in itself happens later, in the select step, which
                                    // reads "token" and "refresh" from the same params.
                                    emitter.onComplete()
                                } else {
                                    // Proceed with standard login request
                                    LoginHelper.requestLogin(
                                        eventDTO,
                                        currentActivity,
                                        true,
                                        callback
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Takes only the first state of the navigation component, asks it for its default menu
         * item and stores that item's URI as a string under "firstScreenUri". If no state or no
         * default item arrives, defaultIfEmpty passes the context through unchanged.
         */
        fun getFirstScreenAction(): Action {
            return Action(
                actionName = "Get First Screen for Event"
            ) { routingContext ->
                ProductCore.getInstance().getComponent(NavigationComponent::class.java)
                    .stateObservable
                    .firstElement()
                    .flatMap<NavMenuItem> { useCase: NavMenuProvider ->
                        useCase.getDefaultItem()
                    }
                    .map { item: NavMenuItem ->
                        routingContext.withParams(mapOf("firstScreenUri" to item.uri.toString()))
                    }
                    .defaultIfEmpty(routingContext)
                    .toObservable()
            }
        }

        fun selectAction(): Action {
            // Wraps the private selectEventAction as an Action. It needs "event" from
            // checkEventExistsAction, and for magic links it must follow checkLoginRequiredAction.
            return Action("Select event", this::selectEventAction)
        }
    }
}
