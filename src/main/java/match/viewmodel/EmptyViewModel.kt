package match.viewmodel

/** A placeholder in a grid group that shows an item with no data; it is never sent back. */
class EmptyViewModel(item: CellItem) : CellItem by item {
    override fun isValid(): Boolean = false
}
