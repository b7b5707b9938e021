/*
 * Orders the schedule pages by configuration. Each read of pages calls the provider function anew
 * and indexes the returned sources by their result's urlType. It then walks the configured JSON
 * array of page types and keeps the matching sources in array order.
 */
package app.schedule3

import org.json.JSONArray
import org.json.JSONException
import app.sessions.StatusSource
import app.util.AppLog

class SchedulePageProvider(
    private val scheduleConfig: ScheduleConfig,
    private val allPageUseCaseProvider: () -> Set<StatusSource>
) {
    val pages: List<StatusSource>
        get() {
            // When two sources share a urlType, associateBy keeps the last one.
            val pageUseCases = allPageUseCaseProvider().associateBy { it.getResult().urlType }
            val availablePages = mutableListOf<StatusSource>()

            val fullSchedulePages = try {
                JSONArray(scheduleConfig.getSchedulePages())
            } catch (e: JSONException) {
                AppLog.error(TAG, "Could not parse schedule page configuration. Falling back to default pages.")
                // Malformed configuration falls back to the schedule and my_agenda types.
                JSONArray("[\"schedule\", \"my_agenda\"]")
            }

            for (i in 0 until fullSchedulePages.length()) {
                val urlType = fullSchedulePages[i]
                val pageUseCase = pageUseCases[urlType]
                // Configured types with no source are skipped, and a type listed twice adds the
                // same source twice.
                if (pageUseCase != null) {
                    availablePages += pageUseCase
                }
            }

            return availablePages
        }

    companion object {
        private const val TAG = "DefaultPageUseCaseProvider"
    }
}
