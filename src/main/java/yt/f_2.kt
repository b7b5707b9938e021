@file:JvmName("f_2")

package yt

private val EMPTY_ARRAY = emptyArray<Any?>()

/**
 * Copies a collection into a new array, allowing its size to change while it is iterated.
 */
fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY

    val iter = collection.iterator()
    // size may be stale, so an iterator with no elements still yields the empty array.
    if (!iter.hasNext()) return EMPTY_ARRAY

    var result = arrayOfNulls<Any?>(size)
    var count = 0

    while (true) {
        result[count++] = iter.next()
        if (count >= result.size) {
            if (!iter.hasNext()) return result // all collection elements were added.
            // Make room for potentially more than a half of the number of the collection elements:
            var maxSize = ((count * 3) + 1) ushr 1
            // If count * 3 overflows, the new size is not above count, so capacity goes to
            // Int.MAX_VALUE - 2 or an OutOfMemoryError is thrown.
            if (maxSize <= count) {
                if (count >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                maxSize = Int.MAX_VALUE - 2 // Allocate max available capacity in this case.
            }
            result = result.copyOf(maxSize)
        } else if (!iter.hasNext()) {
            return result.copyOf(count) // Shrink to actual number of element in the collection.
        }
    }
}

/**
 * Fills the given array when it is big enough, otherwise a new one of the same component type. A
 * null array throws NullPointerException.
 */
fun b(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size

    if (size == 0) {
        // An empty collection nulls only the first slot and returns the caller's array.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iter = collection.iterator()
    if (!iter.hasNext()) {
        // Specified collection was empty.
        // Make the first arrays element null: "the element in this array that immediately follows the end of the collection is set to null".
        if (array.isNotEmpty()) array[0] = null
        return array
    }

    var arr: Array<Any?> = array

    if (size > arr.size) {
        @Suppress("UNCHECKED_CAST")
        arr = java.lang.reflect.Array.newInstance(arr.javaClass.componentType, size) as Array<Any?>
    }

    var count = 0
    while (true) {
        arr[count++] = iter.next()
        if (count >= arr.size) {
            if (!iter.hasNext()) return arr
            var maxSize = ((count * 3) + 1) ushr 1
            if (maxSize <= count) {
                if (count >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                maxSize = Int.MAX_VALUE - 2
            }
            arr = arr.copyOf(maxSize)
        } else if (!iter.hasNext()) {
            // the destination array has more room than needed to hold the elements of the source collection.
            if (arr === array) { // this array wasn't newly allocated, i.e. it's equal to the receiver array.
                array[count] = null // We've reached the end of collection. The next element is set to 'null'.
                return array // Return the same array with the elements with a terminating `null`.
            } else {
                // A newly allocated array is trimmed to count, so it needs no null terminator.
                return arr.copyOf(count)
            }
        }
    }
}
