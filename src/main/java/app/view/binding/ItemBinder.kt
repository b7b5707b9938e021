package app.view.binding

import android.view.View

/**
 * Callers must call bindView before bind, because implementations keep the view in lateinit
 * fields.
 */
interface ItemBinder {

    fun bindView(view: View)

    fun bind(data: Map<String, Any>?)
}
