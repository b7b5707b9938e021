/*
 * Contract for submitting a survey and emitting SubmitResult items.
 */
package survey.submit

import io.reactivex.Observable

interface SubmitSurveyUseCase {
    fun submit(submitSurveyDTO: SubmitDTO): Observable<SubmitResult>
}
