/*
 * Extends the app view holder so payload binds default to a full bind(item).
 */
package schedule.session.list

import android.view.View

abstract class ItemViewHolder<VM>(itemView: View) : app.ui.ItemViewHolder<VM>(itemView) {

  open fun bindWithPayloads(item: VM, payloads: List<Any>) {
    bind(item)
  }
}
