package app.bus

import io.Subscribe
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * The app's event bus. An object registers once (a repeated register is ignored); each of its
 * methods marked [Subscribe] then gets every posted event of its parameter's type, on the
 * posting thread, until it unregisters.
 */
object EventBus {

    private val subscriptions = ArrayList<Pair<Any, List<Method>>>()

    @JvmStatic
    fun register(subscriber: Any) = synchronized(this) {
        if (subscriptions.none { it.first === subscriber }) subscriptions.add(subscriber to subscriberMethods(subscriber.javaClass))
    }

    @JvmStatic
    fun unregister(subscriber: Any) = synchronized(this) {
        subscriptions.removeAll { it.first === subscriber }
    }

    @JvmStatic
    fun post(event: Any) {
        val targets = synchronized(this) { subscriptions.toList() }
        for ((subscriber, methods) in targets) {
            for (method in methods) {
                if (!method.parameterTypes[0].isInstance(event)) continue
                try {
                    method.invoke(subscriber, event)
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            }
        }
    }

    private fun subscriberMethods(type: Class<*>): List<Method> =
        generateSequence<Class<*>>(type) { it.superclass }
            .flatMap { it.declaredMethods.asSequence() }
            .filter { it.isAnnotationPresent(Subscribe::class.java) && it.parameterTypes.size == 1 }
            .distinctBy { it.name to it.parameterTypes[0] }
            .onEach { it.isAccessible = true }
            .toList()
}
