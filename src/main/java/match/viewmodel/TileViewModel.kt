package match.viewmodel

import app.res2.ResIdsFirst
import com.selbero.azimov.Controller
import com.selbero.azimov.model.ThemeResources

import com.selbero.azimov.model.DataObject

/** A tile of the match grid with its recommendation phrase. */
class TileViewModel(dataObject: DataObject?, private val text: String?) : DataObjectViewModel(dataObject) {

    override val viewType: CellItem.ViewType
        get() = CellItem.ViewType.TILE

    fun tileText(): String? = text

    /** The colour of the tile's accent bar: the theme's accent colour. */
    fun getAccentColor(): Int = ThemeResources.ColorBuilder.create(Controller.getAppContext())
        .withDefaultRes(ResIdsFirst.accent_color).getColor()
}
