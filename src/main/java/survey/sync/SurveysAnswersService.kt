/*
 * Retrofit endpoints for posting and fetching survey answers as JSON.
 */
package survey.sync

import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface SurveysAnswersService {

    @POST("/v1/surveys/answers")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun submitAnswers(@Body submitRequest: AnswersSyncRequest) : Flowable<AnswersSyncResponse>

    @GET("/v1/surveys/answers")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun fetchAnswers(@Query("data_version") dataVersion: String?) : Flowable<AnswersSyncResponse>
}
