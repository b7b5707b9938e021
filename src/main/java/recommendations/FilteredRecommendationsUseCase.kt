/*
 * Takes only the first preference snapshot, then filters each recommendation list that the wrapped
 * use case emits. For every list it builds a new RecommendationFilterer from the request, the
 * config, that preference snapshot, the calendar, the access resolver and the object mapper. The
 * result carries the filtered list together with the filterer's showOnNow and hasOnNow. Later
 * preference changes do not reach a stream that is already subscribed. By default, the mapper
 * resolves each DTO to a data object from its short type and object id.
 */
package recommendations

import app.model.types.ObjectType as DataObjectTypes
import app.recommend.ScheduleRecommendConfig
import app.ui.details.EnabledStatusResolver
import app.ui.details.PreferenceStore
import com.selbero.azimov.model.DataObject
import io.reactivex.Observable
import java.util.Calendar

class FilteredRecommendationsUseCase(
    private val recommendationsUseCase: RecommendationsUseCase,
    private val config: ScheduleRecommendConfig,
    private val preference: Observable<PreferenceStore>,
    private val calendar: Calendar,
    private val accessRestrictionValidator: EnabledStatusResolver,
    private val mapper: (RecommendationDTO) -> DataObject = {
        DataObjectTypes.getFromShortType(it.objectType.type)
            .getDataObjectFromSerial(it.objectId)
    },
) : FilteredRecommendationsProvider {
    override fun getFilteredRecommendations(
        request: FilteredRequest
    ): Observable<FilteredResponse> =
        preference.firstElement().toObservable().flatMap { pref ->
            recommendationsUseCase.getRecommendations(request)
                .map { recommendations ->
                    RecommendationFilterer(
                        source = request.source,
                        scheduleRecommendConfig = config,
                        preferenceStore = pref,
                        calendar = calendar,
                        accessRestrictionValidator = accessRestrictionValidator,
                        objectMapper = mapper
                    ).apply {
                        // The request's value wins, and a null value keeps the filterer's current
                        // showOnNow.
                        setShowOnNow(request.filter.showOnNow ?: showOnNow)
                        setObjectIds(request.filter.objectIds)
                    }.run {
                        // Arguments are evaluated in order, so showOnNow and hasOnNow are read
                        // after filterList has run.
                        FilteredResponse(
                            recommendations = filterList(recommendations),
                            showOnNow = showOnNow,
                            hasOnNow = hasOnNow
                        )
                    }
                }
        }
}
