package match.viewmodel

import com.selbero.azimov.model.DataObject

/** A tile of the match grid with its recommendation phrase. */
class TileViewModel(dataObject: DataObject?, private val text: String?) : DataObjectViewModel(dataObject) {

    override val viewType: CellItem.ViewType
        get() = CellItem.ViewType.TILE

    fun tileText(): String? = text
}
