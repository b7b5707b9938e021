package event

import app.model.types.AllowedState

object EventVisibility {
    /**
     * Read once when the object is first used, then cached.
     */
    private val invisibleColumnValue =
        AllowedState.invisible.dbColumnValue

    fun getInvisibleColumnValue(): Int {
        return invisibleColumnValue
    }
}
