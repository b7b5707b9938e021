package yt

/**
 * Adds p(), which l_2 implements by returning its constructor arity.
 */
internal interface g_2<R> : Function<R> {
    fun p(): Int
}
