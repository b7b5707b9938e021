package app.survey3

import app.survey2.SurveyItemMapper
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Remote implementation of [SurveyRepository] that fetches survey data from the server
 * and transforms it into domain models.
 */
class RemoteSurveyRepository(
    private val surveyItemTransformer: SurveyItemMapper,
    okHttpClient: OkHttpClient,
    baseUrl: String
) : SurveyRepository {

    /**
     * Each repository instance builds its own client against the given base URL.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .b(mv.a_2.f())
        .a(lv.h_2.d())
        .build()

    override fun fetchSurveys(dataVersion: String?): es.h_2<SurveyResult> {
        // An empty version is turned into null so no data version is sent.
        val version = dataVersion?.takeIf { it.isNotEmpty() }
        // Network and mapping errors become an Error result, so the stream never fails.
        return retrofit.create(SurveyApi::class.java)
            .syncSurveys(version)
            .O(::buildSyncResult)
            .s0(::toErrorResult)
    }

    private fun buildSyncResult(result: SurveysSyncResponse): es.h_2<SurveyResult> =
        when (val data = result.data) {
            // A response without data is reported as an Error result, not thrown.
            null -> missingDataError("No data in survey sync response")
            else -> {
                // Every survey is stamped with the sync version, including a null one.
                val version = data.dataVersion
                val surveys = data.surveys
                es.h_2.w<SurveyResult>({ emitter ->
                    val transformed = surveys
                        .map { surveyItem -> surveyItem.toSurvey(version, surveyItemTransformer) }
                    // Links from all surveys are flattened into one list, each tagged with its
                    // parent survey id.
                    val links = surveys
                        .flatMap { surveyItem ->
                            surveyItem.links
                                .map { link -> link.toLink(surveyItem.id) }
                        }
                    // Emits exactly one Success and then completes.
                    emitter.onNext(
                        SurveyResult.Success(
                            version = version,
                            links = links,
                            surveys = transformed
                        )
                    )
                    emitter.onComplete()
                }, es.a_2.BUFFER)
            }
        }

    /**
     * Wraps any upstream throwable so subscribers receive it as a result value.
     */
    private fun toErrorResult(error: Throwable): SurveyResult = SurveyResult.Error(error)

    private fun missingDataError(message: String): es.h_2<SurveyResult> =
        es.h_2.f0(
            SurveyResult.Error(IllegalArgumentException(message))
        )
}
