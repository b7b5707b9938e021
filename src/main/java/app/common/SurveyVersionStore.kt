/*
 * Backs SurveyVersionRepository with a key-value store from StoreProvider, keeping one fixed key
 * per version and fetching the store afresh on every operation.
 */
package app.common

import com.pritelor.core.model.StoreProvider
import io.reactivex.Single
import io.reactivex.Completable

/**
 * Keeps the survey and answer version strings in the store returned by getAlternateStore; each
 * read or write runs only when the returned Single or Completable is subscribed.
 */
class SurveyVersionStore (private val preferenceHelper: StoreProvider) : SurveyVersionRepository {


    /**
     * The store is looked up again inside each subscription, so every subscriber reads the current
     * value.
     */
    override fun getSurveyVersion(): Single<String> {
        return Single.create { emitter ->
            val version = preferenceHelper.getAlternateStore().getString(KEY_SURVEY_VERSION, null)
            // A missing key is emitted as an empty string, so callers cannot tell an unset version
            // from a stored empty one.
            emitter.onSuccess(version ?: "")
        }
    }

    /**
     * A null version is handed straight to putString, with no check first.
     */
    override fun setSurveyVersion(version: String?): Completable {
        return Completable.create { emitter ->
            preferenceHelper.getAlternateStore().putString(KEY_SURVEY_VERSION, version)
            // Completion is signalled as soon as putString returns, and an exception thrown inside
            // create reaches the subscriber as onError.
            emitter.onComplete()
        }
    }

    override fun setAnswerVersion(version: String?): Completable {
        return Completable.create { emitter ->
            preferenceHelper.getAlternateStore().putString(KEY_ANSWER_VERSION, version)
            emitter.onComplete()
        }
    }

    override fun getAnswerVersion(): Single<String> {
        return Single.create { emitter ->
            val version = preferenceHelper.getAlternateStore().getString(KEY_ANSWER_VERSION, null)
            emitter.onSuccess(version ?: "")
        }
    }

    companion object {
        /**
         * Changing either key string would leave previously stored versions unreadable, because
         * reads then return an empty string.
         */
        private const val KEY_ANSWER_VERSION = "com.pritelor.library.feature.surveys.data.answer.version"
        private const val KEY_SURVEY_VERSION = "com.pritelor.library.feature.surveys.data.survey.version"
    }
}
