/*
 * Returns an AnalyticsComponent on each call through getAppComponent, with CoreModel as the first
 * type argument.
 */
package app.auth.internal

import app.analytics.AnalyticsComponent
import app.extensions.getAppComponent
import com.pritelor.core.model.CoreModel

internal object ServiceHolderC : () -> AnalyticsComponent {
    override fun invoke() = getAppComponent<CoreModel, AnalyticsComponent>()
}
