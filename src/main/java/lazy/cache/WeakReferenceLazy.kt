package lazy.cache

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that keeps the factory's value only through a weak reference,
 * creating it again once it has been collected.
 */
internal class WeakReferenceLazy<T>(private val factory: () -> T) : ReadOnlyProperty<Any, T> {
    private val lock = this

    @Volatile
    private var cached = WeakReference<T?>(null)

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        synchronized(lock) {
            // The read happens under the lock, so two threads never both run the factory for the
            // same cleared reference.
            var newValue = cached.get()
            if (newValue == null) {
                newValue = factory()
                cached = WeakReference(newValue)
            }
            // Returning the local keeps a strong reference, so the value cannot be collected
            // before the caller gets it.
            @Suppress("UNCHECKED_CAST")
            return newValue as T
        }
    }
}
