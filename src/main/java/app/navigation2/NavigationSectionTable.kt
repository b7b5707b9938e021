/*
 * Names the navigation_section table, the three columns readSection selects and their positions.
 * It also names device and sort_order, which are used only to filter and order rows and are never
 * selected.
 */
package app.navigation2

object NavigationSectionTable
{
    private const val TABLE_NAME = "navigation_section"
    private const val COLUMN_SERIAL = "serial"
    private const val COLUMN_NAME = "name"
    private const val COLUMN_DEVICE = "device"
    private const val COLUMN_SORT_ORDER = "sort_order"
    private const val COLUMN_PINNED = "pinned"
    val columns: Array<String>
    val deviceColumn: String
    val nameIndex: Int
    val pinnedIndex: Int
    val serialIndex: Int
    val sortOrderColumn: String
    val tableName: String

    init
    {
        tableName = "navigation_section"
        serialIndex = 0
        // The order here fixes the indexes: serial at 0, name at 1, pinned at 2.
        columns = arrayOf(COLUMN_SERIAL, COLUMN_NAME, COLUMN_PINNED)
        nameIndex = 1
        pinnedIndex = 2
        deviceColumn = COLUMN_DEVICE
        sortOrderColumn = COLUMN_SORT_ORDER
    }
}
