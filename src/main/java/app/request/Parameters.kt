/*
 * Immutable map of named request parameters. Each entry holds a value and an optional cache key,
 * and a Builder starts from a copy of the map.
 */
package app.request

data class Parameters private constructor(private val map: Map<String, Entry>) : Iterable<Pair<String, Parameters.Entry>> {

    constructor() : this(emptyMap())

    fun isEmpty() = map.isEmpty()

    fun newBuilder() = Builder(this)

    /**
     * Entries without a cache key are left out: a to Entry(1, "1") and b to Entry(x, null) give
     * {a="1"}.
     */
    fun toStringMap(): Map<String, String> = if (isEmpty()) {
        emptyMap()
    } else {
        map
            .mapNotNull { it.value.cacheKey?.let { string -> Pair(it.key, string) } }
            .associate { it }
    }

    override fun iterator() = map.map { it.toPair() }.iterator()

    data class Entry(private val value: Any?, val cacheKey: String?)

    class Builder(parameters: Parameters) {

        private val map = parameters.map.toMutableMap()

        // toMap copies the map, so a built Parameters does not change with the builder.
        fun build() = Parameters(map.toMap())
    }

    companion object {
        @JvmField
        val EMPTY = Parameters()
    }
}
