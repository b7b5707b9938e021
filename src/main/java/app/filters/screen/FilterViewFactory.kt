/*
 * Creates the widget for a filter type, or returns null when none exists.
 */
package app.filters.screen

import android.content.Context
import viewtypes.ViewType

interface FilterViewFactory {
    fun createView(filterType: ViewType, context: Context) : FilterView?
}
