/*
 * RecyclerView holder base; subclasses fill the view from one item.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewHolder<VM>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: VM)
}
