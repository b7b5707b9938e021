package app.fn

/**
 * Maps a key to a value, both as a function and through [get].
 */
interface Lookup<K, V> : Factory<V>, (K) -> V {
    /**
     * Lookups can be indexed as lookup[key] as well as called as lookup(key).
     */
    operator fun get(key: K): V

    /** Returns the function form of this lookup. */
    fun asFunction(): LookupFunction<K, V>

    /**
     * Lets one value be used as a single-argument function and as a vararg invocable.
     */
    interface LookupFunction<in K, V> : Invocable<V>, (K) -> V
}
