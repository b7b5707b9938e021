/*
 * Wraps the Gson-mapped values array; a missing or null array iterates as empty.
 */
package app.linkedin3

import com.google.gson.annotations.SerializedName

data class LinkedInList<out T>(@SerializedName("values") private val values: List<T>? = null) : Iterable<T> {
    override fun iterator(): Iterator<T> {
        return values?.iterator() ?: emptyList<T>().iterator()
    }
}
