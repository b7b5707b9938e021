package proxybridge

import app.engagement.UserDatabaseManager
import app.registration3.RegistrationSemantics
import app.res2.StringRes
import com.pritelor.registration.feature.data.local.RegistrationTable
import com.selbero.azimov.Controller
import net.sqlcipher.database.SQLiteDatabase

/**
 * The proxy's side of a session row: the user database, whose registration table the
 * registrations sync fills (each session's status by name), and the registration module's texts
 * for the statuses.
 */
class ProxyBridge : RegistrationSemantics {

    /** The user database, its registration table created if the sync has not made it yet. */
    fun database(): SQLiteDatabase = UserDatabaseManager.getInstance().apply { ensureTable(RegistrationTable) }.database

    val registered: String get() = Controller.getAppContext().getString(StringRes.registered)
}
