package app.modules

import kotlin.reflect.KClass

/**
 * A component registered under its class, with an optional initializer run on first use.
 */
class ComponentBundle<T : Any>(
    clazz: KClass<T>,
    appComponents: T,
    starter: ComponentInitializer<*>? = null
) {
    val kClass: KClass<T> = clazz
    val component: T = appComponents
    val lazyInitializer: ComponentInitializer<*>? = starter
}
