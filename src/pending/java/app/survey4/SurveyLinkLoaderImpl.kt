package app.survey4

import app.common.LinkedObject
import app.survey.AnswerRepository
import app.survey.AnswerResult
import app.survey.SurveyAnswer
import app.survey.SurveyAnswer2
import app.survey2.Survey2
import app.survey2.SurveyLink2
import app.survey2.SurveyRepository
import app.survey2.SurveyResult
import survey.submit.SubmitSurveyDTO
import es.h_2
import es.l_2
import es.r_2

/**
 * Turns the local surveys for a survey link into one SurveyResultDTO, with one SurveyDTO built for
 * each survey from its stored answers.
 */
class SurveyLinkLoaderImpl(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository,
    private val transformer: SurveyComponentMapper
) : SurveyDataSource {

    private fun toErrorResult(result: SurveyResult.Error): r_2<SurveyResultDTO> {
        return r_2.g0<SurveyResultDTO>(SurveyResultDTO.Error(result.reason))
    }

    private fun toSuccessResult(
        success: SurveyResult.Success,
        linkedObjects: List<LinkedObjectDTO>
    ): r_2<SurveyResultDTO> {
        // Each survey is loaded and mapped on its own, and the resulting SurveyDTOs are then
        // collected into a single list that is wrapped as Success.
        return h_2.W(success.surveys)
            .O { submitSurvey(it, linkedObjects) }
            .K0()
            .y()
            .i0 { wrapAnswers(it) }
    }

    private fun submitSurvey(
        survey: Survey2,
        linkedObjects: List<LinkedObjectDTO>
    ): h_2<SurveyDTO> {
        // The answers are looked up by survey id together with the same linked objects that end up
        // in the submit DTO.
        val firstAnswer = answerRepository.loadAnswers(
            survey.id,
            linkedObjects.map { LinkedObject(it.type, it.id) }
        )
            .p(mapSurveyResult(linkedObjects, survey))
        return firstAnswer
    }

    private fun wrapAnswers(it: List<SurveyDTO>): SurveyResultDTO {
        return SurveyResultDTO.Success(it)
    }

    // Builds the survey DTO from the answers stored for the survey and its linked objects
    private fun mapSurveyResult(
        linkedObjects: List<LinkedObjectDTO>,
        survey: Survey2
    ): l_2<AnswerResult, SurveyDTO> {
        // Only successful answer loads are kept, so an AnswerResult.Error leads to no DTO here and
        // not to an error result.
        return l_2 { upstream ->
            upstream.K { result ->
                result is AnswerResult.Success
            }
                .k(AnswerResult.Success::class.java)
                .O {
                    // When no answer has been stored yet, the default below stands in for it, so a
                    // survey always gets a DTO.
                    h_2.W(it.surveyAnswers)
                }
                .L(
                    SurveyAnswer2(
                        survey.id,
                        linkedObjects.map {
                            // The default answer is marked as not submitted and has no answers, so
                            // every item is built with a null answer.
                            LinkedObject(it.type, it.id)
                        },
                        false,
                        emptyList()
                    )
                )
                .v()
                .O { surveyAnswer ->
                    h_2.W(surveyAnswer.answers)
                        .L0 { getAnswerValue(it) }
                        .v()
                        .J0 {
                            // When no answers come in, an empty map is passed on, so each item
                            // still reaches the mapper.
                            emptyMap<String, SurveyAnswer>()
                        }
                        .h0 { answersMap ->
                            survey.items.mapNotNull { item ->
                                transformer.createSurveyComponent(
                                    survey.id,
                                    linkedObjects,
                                    item,
                                    answersMap[item.id]
                                )
                            }

                        }.h0 {
                            // The submitted flag is taken from the stored answer, or is false when
                            // the default was used.
                            SurveyDTO(
                                id = survey.id,
                                title = survey.title,
                                submitDTO = SubmitSurveyDTO(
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
     * Answers are keyed by survey item id, which means a later answer for the same item replaces
     * an earlier one.
     */
    private fun getAnswerValue(answer: SurveyAnswer): String {
        return answer.surveyItemId
    }

    /**
     * The DTO link is copied into a SurveyLink2, and a null linked object stays null.
     */
    override fun getSurveyResult(
        surveyLinkDTO: SurveyLink,
        linkedObjectDTOs: List<LinkedObjectDTO>
    ): r_2<SurveyResultDTO> {
        val surveyLink2 = SurveyLink2(
            surveyLinkDTO.linkType,
            surveyLinkDTO.surveyType, surveyLinkDTO.linkedObject?.let {
                LinkedObject(
                    it.type,
                    it.id
                )
            },
            surveyLinkDTO.linkParent
        )
        // Only local surveys are read here, and remote failures are reported by SurveyErrorSource.
        return surveyRepository.getLocalSurveys(
            surveyLink2
        )
            .M0()
            .T { surveyResult1 ->
                when (val survey = surveyResult1) {
                    is SurveyResult.Success -> toSuccessResult(survey, linkedObjectDTOs)
                    is SurveyResult.Error -> toErrorResult(survey)
                }
            }

    }
}
