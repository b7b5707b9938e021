/*
 * Category filter that keeps all CategoryFilter behaviour and only fixes its view kind to the
 * compact type.
 */
package app.filter3

import com.pritelor.core.model.ObjectType
import io.reactivex.Observable
import viewtypes.ViewType

abstract class MultiSelectFilter(
    title: String,
    sourceData: Observable<List<FilterTreeItem>>,
    categoryType: ObjectType
) : CategoryFilter(title, sourceData, categoryType) {

    override val kind: ViewType.ViewTypeCompact = ViewType.ViewTypeCompact

}
