/*
 * An immutable navigation entry built from one database row, with value equality over all six
 * fields so that equal rows compare and hash alike.
 */
package app.navigation2

import android.net.Uri

class NavigationItem(
    val id: Int,
    val sectionId: Int,
    val icon: String,
    val title: String,
    val linkUri: Uri,
    val options: String = ""
)
{
    /**
     * Returns id unchanged.
     */
    val itemId: Int
        get() = id

    /**
     * Two items are equal only when every constructor field matches, with linkUri compared by Uri
     * equality.
     */
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is NavigationItem) return false

        if (id != other.id) return false
        if (sectionId != other.sectionId) return false
        if (icon != other.icon) return false
        if (title != other.title) return false
        if (linkUri != other.linkUri) return false
        if (options != other.options) return false

        return true
    }

    /**
     * Folds each field with the usual 31 multiplier in the same order that equals checks them, so
     * equal items get equal hashes.
     */
    override fun hashCode(): Int
    {
        var result = id.hashCode()
        result = 31 * result + sectionId.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + linkUri.hashCode()
        result = 31 * result + options.hashCode()
        return result
    }

    override fun toString(): String
    {
        return "NavigationItem(id=$id, sectionId=$sectionId, icon=$icon, title=$title, linkUri=$linkUri, options=$options)"
    }
}
