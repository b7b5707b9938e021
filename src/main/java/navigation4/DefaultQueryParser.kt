/*
 * Turns a list URI's page and comma-separated category ids into a query whose filter carries the
 * ids and a key built from them.
 */
package navigation4

import android.net.Uri
import schedule.model.ScheduleFilter

class DefaultQueryParser : QueryParser {
    override fun parse(uri: Uri): ListQuery {
        val page = uri.getQueryParameter(QUERY_PAGE)

        val ids = uri.getQueryParameter(QUERY_CATEGORY_IDS)?.split(",")?.map { it.trim() }
        val key = buildCategoryKey(ids)

        return ListQueryImpl(
            page,
            ScheduleFilter(key, ids)
        )
    }

    private fun buildCategoryKey(categoryIds: List<String>?): String {
        // Sorting makes the key order-independent: "3, 1" and "1,3" both give "category_ids=1,3".
        // With no parameter the key is "category_ids=null".
        val key = categoryIds?.sorted()?.joinToString(",")
        return "category_ids=$key"
    }

    companion object {
        private const val QUERY_PAGE = "page"
        private const val QUERY_CATEGORY_IDS = "category_ids"
    }
}
