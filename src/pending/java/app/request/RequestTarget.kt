/*
 * Associates a request UUID with a Target as an ActionRegistry.
 */
package app.request

import app.imageload.Target
import java.util.UUID

internal class RequestTarget(requestId: UUID, private val target: Target<*>) : ActionRegistry {

}
