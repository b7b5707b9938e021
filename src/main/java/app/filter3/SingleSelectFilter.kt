/*
 * Category filter differing from MultiSelectFilter only in reporting the expanded view type as its
 * kind.
 */
package app.filter3

import com.pritelor.core.model.ObjectType
import io.reactivex.Observable
import viewtypes.ViewType

abstract class SingleSelectFilter(
    title: String,
    sourceData: Observable<List<FilterTreeItem>>,
    categoryType: ObjectType
) : CategoryFilter(title, sourceData, categoryType) {

    override val kind: ViewType.ViewTypeExpanded = ViewType.ViewTypeExpanded
}
