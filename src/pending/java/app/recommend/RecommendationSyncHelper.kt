package app.recommend

import android.annotation.SuppressLint
import recommendations.LoginInteractor
import app.util.AppLog
import com.pritelor.core.model.CoreModel

internal class RecommendationSyncHelper {

    @SuppressLint("CheckResult")
    fun syncRecommendations() {
        // Result is not kept; outcomes are only logged.
        CoreModel.getInstance()
            .getComponent(RecommendationsComponent::class.java)
            .createMatchSchedule()
            .sync(LoginInteractor())
            .s(ht.a_2.c())
            .l(ht.a_2.c())
            .q(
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

        // Composite errors are unpacked so each cause is logged with its index.
        if (e is js.a_2) {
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
