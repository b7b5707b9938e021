/*
 * Iterates an array from index 0 to its end; reading past the end restores index and throws
 * NoSuchElementException.
 */
package yt

internal class a_2<T> constructor (
        private val array: Array<T>) : Iterator<T> {

    private var index = 0

    public override fun hasNext(): Boolean {
        return index < array.size
    }

    public override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
