/*
 * Returns a ProviderComponent on each call through getAppComponent, with CoreModel as the first
 * type argument.
 */
package app.auth.internal

import app.extensions.getAppComponent
import contactme.api.ProviderComponent
import com.pritelor.core.model.CoreModel

internal object ServiceHolderE : () -> ProviderComponent {
    override fun invoke() = getAppComponent<CoreModel, ProviderComponent>()
}
