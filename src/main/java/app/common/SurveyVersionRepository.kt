/*
 * Contract for reading and writing the survey and answer version strings through Rx types.
 */
package app.common

import io.reactivex.Single
import io.reactivex.Completable

interface SurveyVersionRepository {
    fun getSurveyVersion(): Single<String>

    fun setSurveyVersion(version: String?): Completable

    fun setAnswerVersion(version: String?): Completable

    fun getAnswerVersion(): Single<String>
}
