package app.survey3

import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Retrofit API for fetching surveys from the server.
 */
interface SurveyApi {

    /**
     * A null data version leaves the query parameter out of the request.
     */
    @GET("v1/surveys/sync")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun syncSurveys(
        @Query("data_version") dataVersion: String?
    ): Flowable<SurveysSyncResponse>
}
