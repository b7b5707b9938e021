package match.viewmodel

import app.model.types.ObjectType
import com.selbero.azimov.model.DataObject

/**
 * A grid item backed by a data object; it takes one column unless a subclass says otherwise.
 */
abstract class DataObjectViewModel(override val dataObject: DataObject?) : CellItem {

    override val id: String
        get() = dataObject?.serial?.toString() ?: "-1"

    override val span: Int
        get() = 1

    override val tags: List<String>
        get() = emptyList()

    override fun isValid(): Boolean = dataObject != null

    override fun dataType(): ObjectType =
        ObjectType.values().firstOrNull { it != ObjectType.INVALID && it.tableName == dataObject?.tableName } ?: ObjectType.INVALID
}
