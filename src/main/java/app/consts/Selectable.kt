package app.consts

interface Selectable {
    /**
     * Text shown for this item.
     */
    fun getLabel(): String
    fun isEnabled(): Boolean
}
