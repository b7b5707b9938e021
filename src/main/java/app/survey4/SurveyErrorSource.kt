/*
 * A contract for a stream of survey failures as SurveyResultDTO.Error values.
 */
package app.survey4

import io.reactivex.Flowable

interface SurveyErrorSource {
    fun observeErrors(): Flowable<SurveyResultDTO.Error>
}
