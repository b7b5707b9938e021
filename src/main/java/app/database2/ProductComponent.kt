/*
 * Builds the store objects for the product: an AppInfoStore fed by the app's info provider, and an
 * EventStore over the encrypted app database.
 */
package app.database2

import android.content.Context
import app.clusterapi.EventStore
import app.extensions.getAppComponent
import app.modules.BaseComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore

class ProductComponent internal constructor(
    val context: Context,
    private val product: ProductCore,
    private val databaseHelper: AppDatabaseHelper = AppDatabaseHelper(context)
) : BaseComponent {

    override fun init() {
    }

    fun createAppInfoStore() =
            AppInfoStore(product.getAppComponent<AppInfoProvider>())

    /**
     * Each call opens the database again and wraps it in a new EventStore.
     */
    fun createDatabaseStore(): EventStore =
            EventStore(databaseHelper.openDatabase())
}
