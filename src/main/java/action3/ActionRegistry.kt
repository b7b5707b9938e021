/*
 * Holds at most one ActionEntry per ActionType and per type name, and lookups go by type.
 * getProviders returns a new list copied from the type map, so later registrations do not change a
 * list already returned.
 */
package action3

class ActionRegistry {
    private val providersByName = mutableMapOf<String, ActionEntry<*>>()
    private val providersByType = mutableMapOf<ActionType, ActionEntry<*>>()

    fun getProvider(type: ActionType): ActionEntry<*>? {
        return providersByType[type]
    }

    fun getProviders(): List<ActionEntry<*>> {
        return providersByType.values.toList()
    }

    /**
     * Registering an equal type again replaces its entry, while a type that is not equal but has
     * the same name raises IllegalArgumentException.
     */
    internal fun <T : Action2> register(actionProvider: ActionEntry<T>) {
        providersByType[actionProvider.type] = actionProvider
        providersByName[actionProvider.type.name]?.let {
            if (it.type != actionProvider.type) {
                throw IllegalArgumentException("A provider of with type ${it.type} is already registered with '${it.type.name}'")
            }
        }
        providersByName[actionProvider.type.name] = actionProvider
    }
}
