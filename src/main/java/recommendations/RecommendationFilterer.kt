package recommendations

import app.events.AccessRestriction
import app.model.types.AllowedState
import app.recommend.ScheduleRecommendConfig
import app.ui.details.EnabledStatusResolver
import app.ui.details.PreferenceStore
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import java.util.Calendar

/**
 * Filters one load of recommendations for FilteredRecommendationsUseCase: only the requested object
 * ids (when given), only those that map to a data object, none that the access restrictions hide (when the config
 * respects permissions), and, when asked for, only the sessions on now. A session is on now from the
 * configured offset before its start until the configured time before its end; hasOnNow tells
 * whether any is, when on-now is enabled.
 */
class RecommendationFilterer(
    private val source: String?,
    private val scheduleRecommendConfig: ScheduleRecommendConfig,
    private val preferenceStore: PreferenceStore,
    private val calendar: Calendar,
    private val accessRestrictionValidator: EnabledStatusResolver,
    private val objectMapper: (RecommendationDTO) -> DataObject,
) {
    var showOnNow: Boolean = false
        private set
    var hasOnNow: Boolean = false
        private set
    private var objectIds: List<String>? = null

    fun setShowOnNow(showOnNow: Boolean) {
        this.showOnNow = showOnNow
    }

    fun setObjectIds(objectIds: List<String>?) {
        this.objectIds = objectIds
    }

    fun filterList(recommendations: List<RecommendationDTO>): List<RecommendationDTO> {
        val ids = objectIds
        val shown = recommendations.filter { ids == null || it.objectId in ids }
            .mapNotNull { rec -> runCatching { objectMapper(rec) }.getOrNull()?.takeIf(::isShown)?.let { rec to it } }
        val onNow = shown.filter { isOnNow(it.second) }
        hasOnNow = scheduleRecommendConfig.isOffline && onNow.isNotEmpty()
        return (if (showOnNow && hasOnNow) onNow else shown).map { it.first }
    }

    private fun isShown(dataObject: DataObject): Boolean {
        if (!scheduleRecommendConfig.isEnabled || dataObject !is Event) return true
        val restriction = AccessRestriction(dataObject.serial, dataObject.getString3("access_restriction"),
            dataObject.getString3("access_effect"))
        return accessRestrictionValidator.getStatus(restriction) != AllowedState.invisible
    }

    private fun isOnNow(dataObject: DataObject): Boolean {
        if (dataObject !is Event) return false
        val start = dataObject.startDate ?: return false
        val end = dataObject.endDate ?: return false
        val now = calendar.timeInMillis
        return now >= start.time - scheduleRecommendConfig.refreshIntervalMillis &&
            now < end.time - scheduleRecommendConfig.maxResults
    }
}
