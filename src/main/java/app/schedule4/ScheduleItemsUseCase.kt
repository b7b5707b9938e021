package app.schedule4

import actions.integration.domain.ActionsUseCase
import io.reactivex.Observable
import schedule2.NamedScheduleItem
import app.sessions.SessionFetcher
import app.sessions.SessionListConverter

/**
 * Use case that takes all temporal items and applies the extra data transformer
 * and then the actions transformer to them.
 */
class ScheduleItemsUseCase(
    private val allTemporalItemsUseCase: SessionFetcher,
    private val allExtraDataUseCase: SessionListConverter,
    private val actionsUseCaseProvider: () -> ActionsUseCase<NamedScheduleItem>,
) : SessionFetcher {

    /**
     * Extra data is applied before actions, so the actions step sees items that already carry
     * their extra data.
     */
    override fun fetchSessions(): Observable<List<NamedScheduleItem>> {
        return allTemporalItemsUseCase
            .fetchSessions()
            .compose(allExtraDataUseCase)
            .compose(actionsUseCaseProvider())
    }
}
