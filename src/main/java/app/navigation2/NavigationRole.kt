/*
 * An immutable link between a navigation item and a role id, read from one navigation_roles row
 * and compared and hashed by all three ids.
 */
package app.navigation2

class NavigationRole(
    val id: Int,
    val navigationItemId: Int,
    val roleId: Int
)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is NavigationRole) return false

        if (id != other.id) return false
        if (navigationItemId != other.navigationItemId) return false
        if (roleId != other.roleId) return false

        return true
    }

    /**
     * Combines the ids with the 31 multiplier, in the same order that equals compares them.
     */
    override fun hashCode(): Int
    {
        var result = id.hashCode()
        result = 31 * result + navigationItemId.hashCode()
        result = 31 * result + roleId.hashCode()
        return result
    }

    override fun toString(): String
    {
        return "NavigationRole(id=$id, navigationItemId=$navigationItemId, roleId=$roleId)"
    }
}
