/*
 * Names an object type with an optional subtype; equality needs both to match, and a null subtype
 * adds 0 to the hash, so ObjectType("a") equals ObjectType("a", null).
 */
package com.pritelor.core.model

data class ObjectType(val type: String, private val subtype: String? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObjectType) return false
        return type == other.type && subtype == other.subtype
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (subtype?.hashCode() ?: 0)
        return result
    }
}
