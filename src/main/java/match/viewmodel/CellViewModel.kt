/*
 * Wraps a data object and optional cell text as a list item of the CELL view type.
 */
package match.viewmodel

import com.selbero.azimov.model.DataObject

open class CellViewModel(dataObject: DataObject, val cellText: String?): DataObjectViewModel(dataObject) {

    override val viewType: CellItem.ViewType
        get() = CellItem.ViewType.CELL

    /**
     * Fixed span of 2 for this class.
     */
    override val span: Int
        get() = 2
}
