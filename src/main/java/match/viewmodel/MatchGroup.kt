package match.viewmodel

/**
 * One row of the match grid: items in order while their spans fit its capacity, four columns in
 * the detailed (wide) layout and two otherwise.
 */
class MatchGroup(detailed: Boolean) {
    private val cells = ArrayList<CellItem>()
    private val capacity = if (detailed) 4 else 2

    val cellCount: Int
        get() = cells.size

    fun capacity(): Int = capacity

    fun getCell(index: Int): CellItem = cells[index]

    /** Adds the item if its span fits in what is left; false if it doesn't. */
    fun tryAdd(item: CellItem): Boolean {
        if (cells.sumOf { it.span } + item.span > capacity) return false
        cells.add(item)
        return true
    }
}
