/*
 * Collects surveys for a linked object. It asks every link factory for survey links, fetches a
 * result for each link, and then splits the shared result stream. Successful results are merged
 * into one Success, while Error results pass through one by one.
 */
package survey.links

import app.survey4.LinkedObjectDTO
import app.survey4.SurveyDTO
import app.survey4.SurveyDataSource
import app.survey4.SurveyLinkDTO
import app.survey4.SurveyResultDTO
import io.reactivex.Observable

class SurveyLinkManager(
    private val surveyUseCase: SurveyDataSource,
    vararg surveyLinkFactories: SurveyLinkFactory = arrayOf(
        EntitySurveyLinkFactory(),
        CategoryLinkFactory(),
        EntityCategoryLinkFactory()
    )
) : SurveyLinkProvider {

    private val surveyLinkFactoryStream: Observable<SurveyLinkFactory> = Observable.fromArray(*surveyLinkFactories)

    private fun linkFromFactory(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO,
        it: SurveyLinkFactory
    ) = it.createSurveyLinks(surveyType, linkedObjectDTO)

    private fun fetchSurveys(linkedObjectDTO: LinkedObjectDTO, surveyLink: SurveyLinkDTO) =
        surveyUseCase.getSurveyResult(surveyLink, listOf(linkedObjectDTO))

    private fun isSuccess(result: SurveyResultDTO): Boolean = result is SurveyResultDTO.Success

    private fun isError(result: SurveyResultDTO): Boolean = result is SurveyResultDTO.Error

    private fun toSuccessStream(success: SurveyResultDTO.Success) =
        Observable.fromIterable(success.surveys)

    private fun toSuccess(surveys: List<SurveyDTO>) =
        SurveyResultDTO.Success(surveys)

    override fun linkSurveys(linkedObjectDTO: LinkedObjectDTO): Observable<SurveyResultDTO> {
        // Other types throw at call time, before any stream exists, rather than through onError.
        val surveyType = when (linkedObjectDTO.type) {
            "entity", "event", "session" -> linkedObjectDTO.type
            else -> throw IllegalArgumentException("Unknown survey type ${linkedObjectDTO.type}")
        }

        // Publish so each linked survey is fetched once even though both the success and error
        // pipelines consume it.
        val factoryResults = surveyLinkFactoryStream
            .flatMap { linkFromFactory(surveyType, linkedObjectDTO, it) }
            .flatMap { fetchSurveys(linkedObjectDTO, it) }
            .publish()
            .autoConnect(2)

        // Success is emitted once, when upstream completes. For example, results holding 2 and 3
        // surveys become one Success with 5, and no successes give a Success with an empty list.
        val success = factoryResults.filter { isSuccess(it) }
            .ofType(SurveyResultDTO.Success::class.java)
            .flatMap { toSuccessStream(it) }
            .toList()
            .toObservable()
            .map { toSuccess(it) }

        // Each Error is forwarded as it arrives, so all of them come before the combined Success;
        // results of any other kind are dropped.
        val error = factoryResults.filter { isError(it) }

        return Observable.merge(success, error)
    }
}
