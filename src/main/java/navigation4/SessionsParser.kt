/*
 * Contract for turning a URI into a SessionsFilter, as DefaultSessionsParser does.
 */
package navigation4

import android.net.Uri
import schedule.model.SessionsFilter

interface SessionsParser {
    fun parse(uri: Uri): SessionsFilter
}
