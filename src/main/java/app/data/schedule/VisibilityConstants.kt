/*
 * Reads the database column value of AllowedState.invisible once, when the object loads.
 */
package app.data.schedule

import app.model.types.AllowedState

internal object VisibilityConstants {
    val INVISIBLE_VALUE: Int = AllowedState.invisible.dbColumnValue
}
