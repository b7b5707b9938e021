package app.fn

/** A [Lookup] that is also a [Factory] of its values. */
interface Accessor<K, V> : Lookup<K, V>, Factory<V>
