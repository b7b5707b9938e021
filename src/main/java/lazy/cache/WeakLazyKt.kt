/*
 * Creates a property delegate whose value the factory rebuilds after garbage collection.
 */
package lazy.cache

import kotlin.properties.ReadOnlyProperty

fun <T> weakLazy(factory: () -> T): ReadOnlyProperty<Any, T> = WeakReferenceLazy(factory)
