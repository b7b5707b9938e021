package app.menu

import android.view.LayoutInflater
import android.view.ViewGroup

/** Creates the holder of one kind of drawer menu row. */
interface ViewHolderFactory {
    fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolderBase
}
