/*
 * Returns an AppInfoProvider on each call through getAppComponent, with CoreModel as the first
 * type argument.
 */
package app.auth.internal

import app.extensions.getAppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel

internal object ServiceHolderD : () -> AppInfoProvider {
    override fun invoke() = getAppComponent<CoreModel, AppInfoProvider>()
}
