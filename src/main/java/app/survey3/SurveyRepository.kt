package app.survey3

import io.reactivex.Flowable

/**
 * Repository for fetching survey data from the remote server.
 */
interface SurveyRepository {
    /**
     * Fetch surveys since the given data version.
     * @param dataVersion the data version to sync from; null or empty sends none.
     * @return a stream that emits a single [SurveyResult].
     */
    fun fetchSurveys(dataVersion: String?): Flowable<SurveyResult>
}
