/*
 * Identifies an object by its type and id; equals and hashCode look only at objectType.type and
 * id, so identifiers whose ObjectType differs only in subtype count as equal.
 */
package com.pritelor.core.model

data class ObjectIdentifier(
    val objectType: ObjectType,
    val id: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObjectIdentifier) return false
        if (this.objectType.type != other.objectType.type) return false
        return this.id == other.id
    }

    override fun hashCode(): Int {
        var result = objectType.type.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
