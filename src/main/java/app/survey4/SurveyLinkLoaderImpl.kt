/*
 * Loads the surveys that match a link and pairs each one with the answers stored for the given
 * linked objects. getSurveyResult builds a SurveyLink and observes the repository. For each result
 * it either wraps the error reason or runs every survey through submitSurvey, which loads answers
 * and applies mapSurveyResult to build one SurveyDTO. The DTOs are collected into a single Success
 * for each repository emission.
 */
package app.survey4

import app.common.LinkedObject
import app.survey.AnswerRepository
import app.survey.AnswerResult
import app.survey.Answer
import app.survey.SurveyAnswer
import app.survey2.Survey
import app.survey2.SurveyLink
import app.survey2.SurveyRepository
import app.survey2.SurveyResult
import survey.submit.SubmitDTO
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable

class SurveyLinkLoaderImpl(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository,
    private val transformer: SurveyComponentMapper
) : SurveyDataSource {

    /**
     * Wraps the error reason as a one-item stream so that it fits the same flatMap branch as
     * successes.
     */
    private fun toErrorResult(result: SurveyResult.Error): Observable<SurveyResultDTO> {
        return Observable.just<SurveyResultDTO>(SurveyResultDTO.Error(result.reason))
    }

    private fun toSuccessResult(
        success: SurveyResult.Success,
        linkedObjects: List<LinkedObjectDTO>
    ): Observable<SurveyResultDTO> {
        // flatMap merges the per-survey streams, so the list can follow arrival order rather than
        // the order of success.surveys. toList emits once, after all of them complete, and an
        // empty survey list gives a Success with an empty list.
        return Flowable.fromIterable(success.surveys)
            .flatMap { submitSurvey(it, linkedObjects) }
            .toList()
            .toObservable()
            .map { wrapAnswers(it) }
    }

    private fun submitSurvey(
        survey: Survey,
        linkedObjects: List<LinkedObjectDTO>
    ): Flowable<SurveyDTO> {
        // The linked objects are converted for the answer query, and the original DTO list is
        // passed on unchanged for building SubmitDTO and the components.
        val firstAnswer = answerRepository.loadAnswers(
            survey.id,
            linkedObjects.map { LinkedObject(it.type, it.id) }
        )
            .compose(mapSurveyResult(linkedObjects, survey))
        return firstAnswer
    }

    private fun wrapAnswers(surveys: List<SurveyDTO>): SurveyResultDTO {
        return SurveyResultDTO.Success(surveys)
    }

    // Builds the survey DTO from the answers stored for the survey and its linked objects
    private fun mapSurveyResult(
        linkedObjects: List<LinkedObjectDTO>,
        survey: Survey
    ): FlowableTransformer<AnswerResult, SurveyDTO> {
        // Only successful answer results pass, and only the first SurveyAnswer found across them
        // is used. If none arrives before upstream completes, first supplies an unsubmitted
        // placeholder with no answers, so a DTO is still built.
        return FlowableTransformer { upstream ->
            upstream.filter { result ->
                result is AnswerResult.Success
            }
                .ofType(AnswerResult.Success::class.java)
                .flatMap {
                    Flowable.fromIterable(it.surveyAnswers)
                }
                .first(
                    SurveyAnswer(
                        survey.id,
                        linkedObjects.map {
                            LinkedObject(it.type, it.id)
                        },
                        false,
                        emptyList()
                    )
                )
                .toFlowable()
                .flatMap { surveyAnswer ->
                    Flowable.fromIterable(surveyAnswer.answers)
                        .toMap { getAnswerValue(it) }
                        .toFlowable()
                        .onErrorReturn {
                            // toMap keys answers by surveyItemId, and a later duplicate id
                            // replaces an earlier one. If building the map fails, the survey is
                            // built with no answers instead of failing.
                            emptyMap<String, Answer<*>>()
                        }
                        .map { answersMap ->
                            survey.items.mapNotNull { item ->
                                transformer.createSurveyComponent(
                                    survey.id,
                                    linkedObjects,
                                    item,
                                    answersMap[item.id]
                                )
                            }

                        }.map {
                            // Items for which createSurveyComponent returned null were already
                            // dropped. The submitted flag comes from the matched or placeholder
                            // SurveyAnswer.
                            SurveyDTO(
                                id = survey.id,
                                title = survey.title,
                                submitDTO = SubmitDTO(
                                    survey.id,
                                    linkedObjects,
                                    surveyAnswer.submitted
                                ),
                                items = it
                            )
                        }
                }
        }
    }

    /**
     * This is the key for toMap, so an item with no matching answer looks up null.
     */
    private fun getAnswerValue(answer: Answer<*>): String {
        return answer.surveyItemId
    }

    /**
     * The DTO link is copied into a SurveyLink, and a null linked object stays null.
     */
    override fun getSurveyResult(
        surveyLinkDTO: SurveyLinkDTO,
        linkedObjectDTOs: List<LinkedObjectDTO>
    ): Observable<SurveyResultDTO> {
        val surveyLink = SurveyLink(
            surveyLinkDTO.linkType,
            surveyLinkDTO.surveyType, surveyLinkDTO.linkedObject?.let {
                LinkedObject(
                    it.type,
                    it.id
                )
            },
            surveyLinkDTO.linkParent
        )
        // flatMap does not cancel work for an earlier emission when a new one arrives, so results
        // from several emissions can all reach subscribers.
        return surveyRepository.observeSurveysByLink(
            surveyLink
        )
            .toObservable()
            .flatMap { surveyResult ->
                when (surveyResult) {
                    is SurveyResult.Success -> toSuccessResult(surveyResult, linkedObjectDTOs)
                    is SurveyResult.Error -> toErrorResult(surveyResult)
                }
            }

    }
}
