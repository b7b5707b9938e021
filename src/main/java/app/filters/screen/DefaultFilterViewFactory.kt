/*
 * Maps each filter view type to its widget: standard gives a range widget, compact a check list
 * and expanded a section. Any other type returns null, and the fragment then skips that filter.
 */
package app.filters.screen

import android.content.Context
import com.pritelor.library.feature.filters.view.widget.FilterCheckListView
import com.pritelor.library.feature.filters.view.widget.FilterSectionView
import com.pritelor.library.feature.filters.view.widget.RangeFilterView
import viewtypes.ViewType

open class DefaultFilterViewFactory : FilterViewFactory {
    override fun createView(filterType: ViewType, context: Context): FilterView? {
        return when(filterType) {
            ViewType.ViewTypeStandard -> RangeFilterView(context)
            ViewType.ViewTypeCompact -> FilterCheckListView(context)
            ViewType.ViewTypeExpanded -> FilterSectionView(context)
            else -> null
        }
    }
}
