package app.modules

import kotlin.reflect.KClass

/**
 * One registration of a module: the key class, the component or feature under it, and an optional
 * initializer for it.
 */
class ComponentBundle<T : Any>(clazz: KClass<T>, appComponents: T, starter: ComponentInitializer<T>? = null) {
    val kClass: KClass<T> = clazz
    val component: T = appComponents
    val lazyInitializer: ComponentInitializer<T>? = starter
}
