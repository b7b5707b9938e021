package yt

import lt.c_2

/**
 * Adds p(), which l_2 implements by returning its constructor arity.
 */
internal interface g_2<R> : c_2<R> {
    fun p(): Int
}
