/*
 * Sets a view's accessibility description by formatting the name into either the selected or the
 * not-selected string.
 */
package app.util2

import android.view.View
import app.schedule.ResourceStrings

fun View.setContentDescriptionText(selected: Boolean, name: String) {
    contentDescription = if (selected) {
        context.getString(ResourceStrings.content_description_selected, name)
    } else {
        context.getString(ResourceStrings.content_description_not_selected, name)
    }
}
