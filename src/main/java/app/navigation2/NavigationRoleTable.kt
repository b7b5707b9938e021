/*
 * Names the navigation_roles table and its three selected columns. Each index is that column's
 * position in columns, which readRole relies on.
 */
package app.navigation2

object NavigationRoleTable
{
    private const val TABLE_NAME = "navigation_roles"

    private const val COLUMN_ID = "id"
    private const val COLUMN_NAVIGATION_ID = "navigation_id"
    private const val COLUMN_ROLE_ID = "role_id"

    val columns: Array<String>
    val idIndex: Int
    val navigationIdIndex: Int
    val roleIdIndex: Int
    val tableName: String

    init
    {
        tableName = TABLE_NAME
        // Reordering this array requires updating the matching index fields below.
        columns = arrayOf(COLUMN_ID, COLUMN_NAVIGATION_ID, COLUMN_ROLE_ID)
        idIndex = 0
        navigationIdIndex = 1
        roleIdIndex = 2
    }
}
