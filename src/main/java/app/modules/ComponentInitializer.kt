package app.modules

/**
 * Sets up a registered component after registration: the core hands it the component and runs it
 * on the startup queue (or, for a feature, on first access).
 */
abstract class ComponentInitializer<T> : Runnable {
    var component: T? = null

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        initialize(component as T)
    }

    protected abstract fun initialize(component: T)
}
