/*
 * Lets a type report the ObjectIdentifier that names it.
 */
package com.pritelor.core.model

interface ObjectIdentifiable {
    fun getObjectIdentifier(): ObjectIdentifier
}
