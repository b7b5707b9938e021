/*
 * Starts a post-login recommendation sync on the io scheduler and only logs the outcome, unpacking
 * each cause of a CompositeException.
 */
package app.recommend

import android.annotation.SuppressLint
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import recommendations.LoginInteractor
import app.util.AppLog
import com.pritelor.core.model.CoreModel

internal class RecommendationSyncHelper {

    @SuppressLint("CheckResult")
    fun syncRecommendations() {
        // The Disposable returned by subscribe is dropped, so a started sync cannot be cancelled
        // from here; the component lookup repeats on every call.
        CoreModel.getInstance()
            .getComponent(RecommendationsComponent::class.java)
            .createMatchSchedule()
            .syncAfterLogin(LoginInteractor())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { onSyncSuccess() },
                ::onSyncError
            )
    }

    private fun onSyncSuccess() {
        AppLog.verbose(
            "RecommendationSyncHelper",
            "syncRecommendations: SUCCESS"
        )
    }

    private fun onSyncError(e: Throwable) {
        AppLog.verbose(
            "RecommendationSyncHelper",
            "syncRecommendations: ERROR: $e"
        )

        // Each wrapped cause gets its own line, indexed from 0, so a failure with two causes logs
        // the summary plus "exception 0" and "exception 1".
        if (e is CompositeException) {
            e.exceptions
                .forEachIndexed { index: Int, reason: Throwable ->
                    AppLog.verbose(
                        "RecommendationSyncHelper",
                        "    exception $index: $reason"
                    )
                }
        }
    }
}
