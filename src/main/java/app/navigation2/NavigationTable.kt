/*
 * Describes the navigation table for item queries: the six selected columns in read order, their
 * indexes, and the device and sort_order columns used only for filtering and ordering. readItem
 * fetches values by these indexes, so the columns array and the index fields must change together.
 * For example, inserting a column before title would shift it off index 3.
 */
package app.navigation2

object NavigationTable
{
    private const val TABLE_NAME = "navigation"

    private const val COLUMN_SERIAL = "serial"
    private const val COLUMN_NAVIGATION_SECTION_REF = "navigation_section_ref"
    private const val COLUMN_ICON = "icon"
    private const val COLUMN_TITLE = "title"
    private const val COLUMN_LINK_URL = "link_url"
    private const val COLUMN_OPTIONS = "options"
    private const val COLUMN_DEVICE = "device"
    private const val COLUMN_SORT_ORDER = "sort_order"

    val deviceColumn: String
    val iconIndex: Int
    val serialIndex: Int
    val linkUrlIndex: Int
    val optionsIndex: Int
    val columns: Array<String>
    val navigationSectionRefIndex: Int
    val sortOrderColumn: String
    val tableName: String
    val titleIndex: Int


    init
    {
        deviceColumn = "device"
        tableName = "navigation"
        serialIndex = 0
        navigationSectionRefIndex = 1
        iconIndex = 2
        titleIndex = 3
        linkUrlIndex = 4
        optionsIndex = 5
        sortOrderColumn = "sort_order"
        // Each name's position here defines its index, from serial at 0 through options at 5.
        columns = arrayOf("serial", "navigation_section_ref", "icon", "title", "link_url", "options")
    }
}
