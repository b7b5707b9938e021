/*
 * Builds one MapRouter from two DeeplinkRouters instances and forwards route and routeUrl calls to
 * it. init() must run first: until then router is null, and both calls fail their check with
 * IllegalStateException.
 */
package app.router

import app.modules.BaseComponent
import data.RoutingContext
import app.urlmatch.EventUrlMatcher
import app.urlmatch.HostlessUrlMatcher
import app.urlmatch.UrlMatcher

open class RouterComponent() : Router2, BaseComponent {

    /**
     * Set only by init(), so getRouter() returns null before that call.
     */
    private var router: Router2? = null

    private val eventDeeplinks: DeeplinkRouters = DeeplinkRouters()
    private val legacyDeeplinks: DeeplinkRouters = DeeplinkRouters()
    private val customRouters: MutableMap<UrlMatcher, Router2> =
        mutableMapOf()

    override fun init() {
        router = create(
            eventDeeplinks.legacyRouter(),
            legacyDeeplinks.eventRouter(),
            customRouters
        )
    }

    override fun route(routingContext: RoutingContext, handler: (routingContext: RoutingContext) -> Unit) {
        check(router != null) { "Calling route before RouterComponent has been initialized." }
        router?.route(routingContext, handler)
    }

    override fun routeUrl(
        url: String,
        contextData: Map<String, Any>,
        handler: (routingContext: RoutingContext) -> Unit
    ) {
        check(router != null) { "Calling route before RouterComponent has been initialized." }
        router?.routeUrl(url, contextData, handler)
    }

    fun getRouter(): Router2? {
        return router
    }

    companion object {
        fun create(
            legacyRouter: Router2,
            eventRouter: Router2,
            customRouters: Map<UrlMatcher, Router2>
        ): Router2 {
            val routers: Map<UrlMatcher, Router2> = mapOf(
                HostlessUrlMatcher() to legacyRouter,
                EventUrlMatcher() to eventRouter
            )
            // The built-in matchers are put after the custom entries, so an equal key replaces the
            // custom router. Because these maps keep insertion order, MapRouter tries custom
            // matchers first, then the hostless matcher, then the event matcher.
            val fullRouters = customRouters.toMutableMap()
            fullRouters.putAll(routers)
            return MapRouter(fullRouters.toMap())
        }
    }

}
