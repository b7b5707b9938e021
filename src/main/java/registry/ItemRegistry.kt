/*
 * Exposes a read-only map of StatusMapper instances keyed by string.
 */
package registry

import app.sessions.StatusMapper

interface ItemRegistry {

    val items: Map<String, StatusMapper>
}
