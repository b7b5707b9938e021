package app.common

import rx.Single
import rx.TaskResult

/**
 * Reads emit an empty string when nothing is stored; writes accept null.
 */
interface SurveyVersionRepository {
    fun getSurveyVersion(): Single<String>

    fun setSurveyVersion(version: String?): TaskResult

    fun setAnswerVersion(version: String?): TaskResult

    fun getAnswerVersion(): Single<String>
}
