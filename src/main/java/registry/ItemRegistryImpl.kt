/*
 * Holds entries in an insertion-ordered map, and each read of items returns a fresh copy in that
 * same order.
 */
package registry

import app.sessions.StatusMapper

class ItemRegistryImpl : ItemRegistry {

    private val mutableItems = LinkedHashMap<String, StatusMapper>()

    override val items: Map<String, StatusMapper>
        get() = mutableItems.toMap()
}
