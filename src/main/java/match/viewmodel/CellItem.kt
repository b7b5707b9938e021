package match.viewmodel

import app.model.types.ObjectType
import com.selbero.azimov.model.DataObject

/**
 * An item of the match grid: a recommended data object shown as a cell, a tile or a tag.
 */
interface CellItem {
    enum class ViewType {
        CELL, TILE, TAG;

        companion object {
            /**
             * The view type that a recommendation type names ("phrase", to which CONFIG_match_mapping
             * maps the sessions' matches, is a cell's: MatchCellView shows its phrase); null for one
             * that names none.
             */
            @JvmStatic
            fun fromString(value: String?): ViewType? =
                if (value.equals("phrase", ignoreCase = true)) CELL else values().firstOrNull { it.name.equals(value, ignoreCase = true) }
        }
    }

    val dataObject: DataObject?

    /** The serial of the data object. */
    val id: String

    val viewType: ViewType

    /** The columns of the grid that the item takes. */
    val span: Int

    val tags: List<String>

    /** The title, subtitle and picture (its primary text) of the data object, as the tiles show them. */
    fun getTitle(): String? = dataObject?.name()

    fun subtitle(): String? = dataObject?.subtitle

    val imageUrl: String?
        get() = dataObject?.primaryText

    /** Items of one key fill a group together. */
    fun groupKey(): Any = viewType

    fun isValid(): Boolean

    fun dataType(): ObjectType
}
