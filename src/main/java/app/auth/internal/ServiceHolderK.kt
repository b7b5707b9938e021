/*
 * Returns a ServiceLocator on each call through getAppComponent, with CoreModel as the first type
 * argument.
 */
package app.auth.internal

import app.extensions.getAppComponent
import app.support.ServiceLocator
import com.pritelor.core.model.CoreModel

internal object ServiceHolderK : () -> ServiceLocator {
    override fun invoke() = getAppComponent<CoreModel, ServiceLocator>()
}
