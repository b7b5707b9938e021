/*
 * Contract for turning a URI into a ListQuery, as DefaultQueryParser does.
 */
package navigation4

import android.net.Uri

interface QueryParser {
    fun parse(uri: Uri): ListQuery
}
