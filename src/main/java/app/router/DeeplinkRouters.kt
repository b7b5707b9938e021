/*
 * Builds the event and legacy scoped routers for deep links and supplies routeAction, the final
 * action both of them run. routeAction turns the raw path, or failing that a first-screen URI,
 * into a fragment kept in the context data. Each factory puts the given override scopes first and
 * its own "*" route last, so ScopedRouter, which takes the first scope that matches, tries the
 * other scopes before it.
 */
package app.router

import android.net.Uri
import app.events.Nav
import app.routing.BaseRoute
import app.routing.DebugRoute
import app.routing.EventGuideRoute
import app.routing.FirstScreenRoute
import app.routing.ShowAllPidsRoute
import data.Route
import data.RoutingContext
import data.Stage
import data.complete
import data.fail
import errors.RoutingError

open class DeeplinkRouters {

    /**
     * Starts empty and is passed as the override scopes to both factories. They combine it with +
     * into a new list, so entries added after a router is built do not reach that router.
     */
    private var scopes = mutableListOf<RoutingScope>()

    fun eventRouter(): Router2 = createEventRouter(scopes, this::routeAction)

    fun legacyRouter(): Router2 = createLegacyRouter(scopes, this::routeAction)

    private fun routeAction(routingContext: RoutingContext): RoutingContext {
        // Resolve the raw path to a fragment, falling back to the first screen uri
        val uri = Uri.parse(routingContext.data.get("rawPath") as String)
        // rawPath must be in the data as a String, or the cast throws. A non-null fragment
        // completes the context, with the fragment stored under "fragment" through withData.
        val fragment = Nav(uri).createFragment()
        if (fragment != null) {
            return complete(routingContext.withData(mapOf("fragment" to fragment)))
        }

        if (routingContext.data.containsKey("firstScreenUri")) {
            val nav =
                Nav(Uri.parse(routingContext.data.get("firstScreenUri") as String))
            if (nav.createFragment() != null) {
                return complete(routingContext.withData(mapOf("fragment" to nav.createFragment())))
            }
            // nothing default to invalid
        }

        // Reached when neither URI yields a fragment, including when firstScreenUri is absent.
        return fail(routingContext, RoutingError("Unrecognized deeplink."))
    }

    companion object {

        fun createEventRouter(
            overrideScopes: List<RoutingScope>,
            eventAction: (routingContext: RoutingContext) -> RoutingContext
        ): Router2 {
            val eventDeeplinks = Route("*", "Routes all event deeplinks to the existing deeplink processor", eventAction)
            val actions = EventRoutingActions
            // These stages run in this order inside one ValidationPipeline, each receiving the
            // output of the one before.
            val eventStages: List<Stage> = listOf(
                actions.checkEventExistsAction(),
                actions.checkComingSoonAction(),
                actions.getSelectedEventAction(),
                actions.deselectEventAction(),
                actions.checkLoginRequiredAction(),
                actions.selectAction(),
                actions.getFirstScreenAction()
            )
            val eventPipeline = ValidationPipeline("Event Selection Pipeline", eventStages)
            val eventScope = BaseRoute("", pipelines = listOf(eventPipeline), route = eventDeeplinks)

            val fullScopes = overrideScopes + listOf(eventScope)
            return ScopedRouter(fullScopes.toList())
        }

        fun createLegacyRouter(
            overrideScopes: List<RoutingScope>,
            legacyAction: (routingContext: RoutingContext) -> RoutingContext
        ): Router2 {
            val allDeeplinks = Route("*", "Routes all legacy deeplinks to the existing deeplink processor", legacyAction)
            val legacyRoutes = BaseRoute("", route = allDeeplinks)
            // Order matters: these four named scopes are tried before legacyRoutes.
            val fullScopes = overrideScopes + listOf(
                DebugRoute(),
                EventGuideRoute(),
                ShowAllPidsRoute(),
                FirstScreenRoute(),
                legacyRoutes
            )
            return ScopedRouter(fullScopes.toList())
        }

    }

}
