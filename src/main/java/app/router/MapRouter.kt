package app.router

import java.net.URI
import java.net.URISyntaxException
import data.RoutingContext
import data.RoutingState
import data.fail
import errors.RoutingError
import app.urlmatch.UrlMatcher

/**
 * Router using [UrlMatcher] implementations to resolve routes.
 */
internal open class MapRouter(private val routers: Map<UrlMatcher, Router2>) : Router2 {

    /**
     * Tries each matcher in the map's iteration order and hands off to the first match only; later
     * matchers are never consulted.
     */
    override fun route(routingContext: RoutingContext, handler: (routingContext: RoutingContext) -> Unit) {
        for ((key, value) in routers) {
            val result = key.match(routingContext.uri)

            if (result.isMatch()) {
                // The child router sees only the path the matcher returned, not the full URI, and
                // the values the matcher took from the link (eventCode, rawPath, query).
                val strippedContext = routingContext.withUri(result.path()).withData(result.params)
                value.route(strippedContext, handler)
                return
            }
        }

        // Reached when no matcher matches, including when the map is empty.
        handler(fail(routingContext, RoutingError("No router found to process given route.")))
    }

    override fun routeUrl(
        url: String,
        contextData: Map<String, Any>,
        handler: (routingContext: RoutingContext) -> Unit
    ) {
        // A malformed url never reaches route; the handler gets a failed context on a fixed error
        // uri without the caller's data.
        val routingContext = try {
            RoutingContext(uri = URI(url), data = contextData)
        } catch (e: URISyntaxException) {
            handler(
                RoutingContext(
                    uri = errorUri,
                    state = RoutingState.Failed(Throwable("Invalid path"))
                )
            )
            return
        }

        route(routingContext, handler)
    }

    companion object {
        private val errorUri = URI("app://error")
    }
}
