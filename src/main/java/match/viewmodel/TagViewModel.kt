package match.viewmodel

import com.selbero.azimov.model.DataObject

/** A tag of the match grid with the ids of what it recommends. */
class TagViewModel(dataObject: DataObject?, override val tags: List<String>) : DataObjectViewModel(dataObject) {

    override val viewType: CellItem.ViewType
        get() = CellItem.ViewType.TAG
}
