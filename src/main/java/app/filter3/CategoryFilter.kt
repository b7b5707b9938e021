/*
 * Category filter whose predicate keeps option filterables that share at least one category id of
 * the configured ObjectType with the selected values.
 */
package app.filter3

import app.timerange.Filterable
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable

abstract class CategoryFilter(
    override val title: String,
    sourceData: Observable<List<FilterTreeItem>>,
    protected open val categoryType: ObjectType
) : Filter2<List<FilterTreeItem>, List<ObjectIdentifier>> {

    override val valueFlow: Observable<List<FilterTreeItem>> = sourceData

    override val selectedValues: List<ObjectIdentifier>
        get() = mutableListOf()

    override fun matchesPredicate(value: Any?): (Filterable) -> Boolean {
        return {
            if (it is OptionFilterable && value is List<*> && value.isNotEmpty() && value.all { it is String }) {
                // For example, matching ids [a, b] and selection [b, c] intersect in {b}, so the
                // item passes.
                it.categoryIds.filter { it.objectType == categoryType }.map { it.id }.intersect(value).isNotEmpty()
            } else {
                // An empty or non-string selection, or a filterable without categories, lets
                // everything through.
                true
            }
        }
    }
}
