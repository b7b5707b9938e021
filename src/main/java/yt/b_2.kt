/*
 * Exposes a(array), which returns a new a_2 iterator over the given array.
 */
@file:JvmName("b_2")

package yt

fun <T> a(array: Array<T>): Iterator<T> {
    return a_2(array)
}
