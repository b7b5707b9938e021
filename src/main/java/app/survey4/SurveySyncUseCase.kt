package app.survey4

import app.consts.Selectable
import app.sync.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class SurveySyncUseCase(private val errorSource: SurveyErrorSource,
                             private val config: Selectable) {

    /**
     * Emits the first survey error when the config is enabled and the attendee has a sync token.
     * Any failure along the way is emitted as an error result.
     */
    open fun syncSurveys(attendeeApi: AttendeeApi = AttendeeApi.getInstance()) : Observable<SurveyResultDTO.Error> {
        // Config is read at subscription time, not when the stream is built.
        return Single.create<Boolean> { subscriber ->
            subscriber.onSuccess(config.isEnabled)
        }
        .toObservable()
        // Only continue if the config is enabled.
        .filter { value -> value }
        .filter { attendeeApi.hasSyncToken() }
        .flatMapSingle { errorSource.observeErrors().firstOrError() }
        .onErrorReturn { SurveyResultDTO.Error(it) }

    }
}
