package app.survey4

import es.h_2

/**
 * Stream of error results kept apart from survey loading.
 */
interface SurveyErrorSource {
    fun observeErrors(): h_2<SurveyResultDTO.Error>
}
