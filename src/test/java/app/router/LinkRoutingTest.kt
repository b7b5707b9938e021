/*
 * Checks how MapRouter hands a URL to the router whose matcher accepts it, and how
 * ValidationPipeline runs routing stages. Two recording routers keep whatever the map router
 * forwards, so each test can tell which matcher took the URL and which parameters it added. The
 * pipeline test records which stages ran and reads the state of the context that comes out.
 */
package app.router

import app.urlmatch.EventUrlMatcher
import app.urlmatch.HostlessUrlMatcher
import data.RoutingContext
import data.RoutingState
import data.Stage
import data.fail
import errors.RoutingError
import errors.ValidationError
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class LinkRoutingTest {

    /** Records what reaches it, as the event and legacy routers would. */
    private class Recording : Router2 {
        /**
         * Every context routed here, in arrival order; tests read it to see whether, and how
         * often, this router was chosen.
         */
        val routed = mutableListOf<RoutingContext>()
        /**
         * Records first, then calls the handler with the same context, so the caller's callback
         * still runs.
         */
        override fun route(routingContext: RoutingContext, handler: (routingContext: RoutingContext) -> Unit) {
            routed += routingContext
            handler(routingContext)
        }
        /**
         * Wraps the string in a java.net.URI with the given context data and routes it like any
         * other context.
         */
        override fun routeUrl(url: String, contextData: Map<String, Any>, handler: (routingContext: RoutingContext) -> Unit) =
            route(RoutingContext(URI(url), contextData), handler)
    }

    @Test
    fun anEventLinkReachesTheEventRouterWithItsCodeAndPath() {
        val legacy = Recording()
        val event = Recording()
        val router = MapRouter(mapOf(HostlessUrlMatcher() to legacy, EventUrlMatcher() to event))

        // The URL has the host "event", then the event code, then a path with a query; the extra
        // context entry is expected back as a parameter.
        router.routeUrl("azimov://event/EXPO24/sessions?day=2", mapOf("currentActivity" to "a")) {}

        // single() also fails the test if the event router was reached more than once.
        val routed = event.routed.single()
        assertEquals("/sessions", routed.path)
        assertEquals("EXPO24", routed.params["eventCode"])
        assertEquals("/sessions?day=2", routed.params["rawPath"])
        assertEquals("2", routed.params["day"])
        assertEquals("a", routed.params["currentActivity"])
        // The hostless matcher must not take the event link as well.
        assertTrue(legacy.routed.isEmpty())
    }

    @Test
    fun aLinkWithoutHostGoesToTheLegacyRouterAndAnUnmatchedOneFails() {
        val legacy = Recording()
        val event = Recording()
        val router = MapRouter(mapOf(HostlessUrlMatcher() to legacy, EventUrlMatcher() to event))

        // "azimov:/debug" has no host, so it goes to the legacy router with the whole URL kept as
        // rawPath.
        router.routeUrl("azimov:/debug", emptyMap()) {}
        assertEquals("azimov:/debug", legacy.routed.single().params["rawPath"])

        var result: RoutingContext? = null
        // An https link matches neither matcher, so the handler gets a context in the Failed state
        // carrying a RoutingError.
        router.routeUrl("https://example.org/page", emptyMap()) { result = it }
        assertTrue((result!!.state as RoutingState.Failed).error is RoutingError)

        // A string with spaces is not a valid URI, yet the handler still receives a failed context
        // rather than the call throwing.
        router.routeUrl("not a url", emptyMap()) { result = it }
        assertTrue(result!!.state is RoutingState.Failed)
        // Only the debug link reached a router; neither failing URL was forwarded.
        assertEquals(1, legacy.routed.size + event.routed.size)
    }

    @Test
    fun pipelineRunsItsStagesInOrderAndLetsFailuresThrough() {
        val seen = mutableListOf<String>()
        // Each stage records its name when run. It then either fails the context with a
        // RoutingError named after itself or adds a data entry keyed by its name.
        fun stage(name: String, failIt: Boolean = false) = Stage(name) { context ->
            seen += name
            Observable.just(if (failIt) fail(context, RoutingError(name)) else context.withData(mapOf(name to true)))
        }
        // The middle stage fails, so the third must be skipped.
        val pipeline = ValidationPipeline("test", listOf(stage("first"), stage("second", failIt = true), stage("third")))
        // Stages run only on a context that is already in the Matched state.
        val matched = RoutingContext(URI("azimov:/x"), state = RoutingState.Matched)

        val out = pipeline.pipe(Observable.just(matched)).toList().blockingGet().single()

        // The third stage was never called once the second failed.
        assertEquals(listOf("first", "second"), seen)
        // Data added by a stage before the failure stays on the failed context.
        assertEquals(true, out.params["first"])
        assertEquals("second", (out.state as RoutingState.Failed).error.message)

        // A context not yet Matched fails with a ValidationError before any stage runs, which is
        // why seen is unchanged afterwards.
        val pending = pipeline.pipe(Observable.just(RoutingContext(URI("azimov:/x")))).blockingFirst()
        assertTrue((pending.state as RoutingState.Failed).error is ValidationError)
        assertEquals(listOf("first", "second"), seen)
    }
}
