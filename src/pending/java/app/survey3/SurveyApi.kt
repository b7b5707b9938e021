package app.survey3

import retrofit2.http.Headers

/**
 * Retrofit API for fetching surveys from the server.
 */
interface SurveyApi {

    /**
     * A null data version leaves the query parameter out of the request.
     */
    @ov.f_2("v1/surveys/sync")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun syncSurveys(
        @ov.t_2("data_version") dataVersion: String?
    ): es.h_2<SurveysSyncResponse>
}
