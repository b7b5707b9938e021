package store

/**
 * A functional interface for weighing key-value pairs.
 *
 * @param K The type of the key.
 * @param V The type of the value.
 */
fun interface Weigher<K : Any, V : Any> {

    /**
     * Weighs the given key-value pair.
     *
     * @param key The key.
     * @param value The value corresponding to the key.
     * @return The weight of the key-value pair.
     */
    fun weigh(key: K, value: V): Int
}
