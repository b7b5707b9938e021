package app.schedule4

import app.filter3.FilterTreeItem
import io.reactivex.Flowable
import io.reactivex.Observable
import schedule.model.Category
import java.util.Locale

/**
 * Base class for the repository category mapper.
 *
 * Mapper for loading and mapping [Category] entities to [FilterTreeItem].
 *
 * Categories are split into groups based on their [Category.parentId]. Any 'top' level categories
 * are displayed as filter items, with any sub categories, up to [maxDepth] levels deep, as the children of
 * these filter items.
 * <pre>
 * Categories
 * Top Level Category ->
 * Sub Category
 * Sub Category ->
 * Sub-Sub Category
 * Sub-Sub Category
 * </pre>
 */
abstract class AbstractCategoryMapper(protected open val maxDepth: Int = 1) {

    protected abstract val categorySource: Flowable<List<Category>>

    /**
     * Get a list of [FilterTreeItem]
     * containing the top level [Category] entities and their sub-filters.
     *
     * @return list of [FilterTreeItem]
     */
    fun observeCategories(): Observable<List<FilterTreeItem>> {
        // Each category emission is regrouped as a whole, so the tree is rebuilt from scratch
        // every time.
        return categorySource
                .map<List<FilterTreeItem>> { this@AbstractCategoryMapper.groupCategories(it) }
                .toObservable()
    }

    /**
     * Group the [Category] entities in to top level and sub levels, setting up the links between each.
     * The entities from the list of provided categories are grouped by their [Category.parentId].
     * Only the groups whose parent id is missing, blank or `0` are built as top level items.
     *
     * @param categories list of top level categories and sub categories
     * @return list of [FilterTreeItem] built from the top level categories
     */
    private fun groupCategories(categories: List<Category>): List<FilterTreeItem> {
        // Missing, blank and "0" parent ids form separate groups, and all of them count as top
        // level.
        val categoryMap = categories.groupBy { it.parentId }

        // Each root group is built and sorted on its own before flattening, so the result is not
        // sorted across groups.
        return categoryMap.entries
                .filter { (key) -> key == null || key.isNullOrBlank() || key == "0"}
                .map { (_, value) -> buildCategories(value, categoryMap, 0) }
                .flatten()

    }

    /**
     * Gets a list of items, constructed from the provided [List&lt;Category&gt;][Category],
     * ordered by the top filter sort order, the top filter name, the category sort order,
     * and lastly the category name.
     * Each [Category] item is mapped to a [FilterTreeItem], and its children
     * connected.
     *
     *
     * The `categoryIdKeyedMap` is used to find the children of a category by its id.
     *
     * @param categories       to build into [FilterTreeItem]
     * @param categoryIdKeyedMap categories keyed by their parent id
     * @param depth            current loop depth
     * @return a list of [FilterTreeItem]
     */
    protected open fun buildCategories(
            categories: List<Category>,
            categoryIdKeyedMap: Map<String?, List<Category>>,
            depth: Int
    ): List<FilterTreeItem> {

        return categories.asSequence()
                .sortedWith(comparator)
                .mapTo(ArrayList(categories.size)) { category ->
                    val categoryId = category.id.orEmpty()
                    val name = category.name.orEmpty()
                    // Only sub categories that have a top filter get a class name; in every other
                    // case it is empty.
                    val className = if (!category.isTopLevel && category.hasTopFilter) {
                        category.topFilter?.name.orEmpty()
                    } else {
                        ""
                    }

                    // Recursion stops once depth reaches maxDepth. With the default of 1, top
                    // items (depth 0) get children and those children get none.
                    val items = if (depth >= maxDepth)
                        emptyList()
                    else
                        categoryIdKeyedMap[category.id]?.let {
                            buildCategories(it, categoryIdKeyedMap, depth + 1)
                        }.orEmpty()

                    FilterTreeItem(categoryId, name, className, items)
                }
    }

    // top filter sort order, top filter name, sort order, name
    protected open val comparator: Comparator<Category> = compareBy<Category>(
            { category -> category.topFilter?.sortOrder ?: Integer.MAX_VALUE },
            { category -> category.topFilter?.name?.lowercase(Locale.getDefault()).orEmpty() },
            { category -> category.sortOrder ?: Integer.MAX_VALUE },
            { category -> category.name.lowercase(Locale.getDefault()) })

    protected companion object
}
