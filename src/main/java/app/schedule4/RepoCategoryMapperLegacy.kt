/*
 * Supplies AbstractCategoryMapper with categories from repository.getSuggestions(), using the
 * default maxDepth of 1.
 */
package app.schedule4

import app.catalog.data.CatalogSource
import io.reactivex.Flowable
import schedule.model.Category

/**
 * Mapper for loading categories from [CatalogSource.getSuggestions]
 */
open class RepoCategoryMapperLegacy(protected open val repository: CatalogSource) : AbstractCategoryMapper() {

    override val categorySource: Flowable<List<Category>>
        get() = repository.getSuggestions()

}
