package yt

/**
 * Adds p(), which kotlin.jvm.internal.Lambda implements by returning its constructor arity.
 */
internal interface g_2<R> : Function<R> {
    fun p(): Int
}
