/*
 * Maps a DataObject to a type label: four known subtypes get fixed names, and any other uses its
 * table name lowercased in the default locale.
 */
package com.selbero.azimov.model

import java.util.Locale

fun DataObject.typeName(): String = when (this) {
        is Event -> "session"
        is Attendee -> "attendee"
        is Venue -> "venue"
        is EventType -> "entity"
        else -> {
            this.tableName.lowercase(Locale.getDefault())
        }
    }
