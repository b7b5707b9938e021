package menu

import android.view.LayoutInflater
import android.view.ViewGroup
import app.menu.MenuItemViewHolder
import app.menu.MenuItemViewHolderBase
import app.menu.ViewHolderFactory
import com.selbero.azimov.R

/** The drawer row styles that features can use for their menu entries. */
object MenuStyles {

    /** The plain row: icon and title. */
    val standard: ViewHolderFactory = object : ViewHolderFactory {
        override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolderBase =
            MenuItemViewHolder(inflater.inflate(R.layout.drawer_menu_item, parent, false))
    }
}
