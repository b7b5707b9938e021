package app.items

/**
 * Gets the value of the item that the user clicked.
 */
fun interface ItemClickHandler {
    fun onItemClicked(value: Any?)
}
