/*
 * A navigation section holding a title and a pinned flag, compared and hashed by all three fields.
 */
package app.navigation2

class NavigationSection(
    val id: Int,
    val title: String,
    val isPinned: Boolean = false
)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is NavigationSection) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (isPinned != other.isPinned) return false

        return true
    }

    override fun hashCode(): Int
    {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        // The Boolean contributes 1 when pinned and 0 otherwise, matching how equals compares
        // isPinned.
        result = 31 * result + (if (isPinned) 1 else 0)
        return result
    }

    override fun toString(): String
    {
        return "NavigationSection(id=$id, title=$title, pinned=$isPinned)"
    }
}
