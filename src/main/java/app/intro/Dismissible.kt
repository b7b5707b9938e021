package app.intro

/**
 * Defines an object that can be dismissed.
 */
interface Dismissible {

    /**
     * Dismisses this object.
     */
    fun dismiss()
}
