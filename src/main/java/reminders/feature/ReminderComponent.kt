/*
 * Builds the reminder feature's collaborators: a repository over a local database source and an
 * alarm-based scheduler, plus the interactor, strings, config and action handler. Factory methods
 * are open so subclasses can swap parts. The repository is made once, on the first call to
 * provideManager, which in turn calls createLocalSource and createReminderService. init creates
 * the notification channel on newer Android versions.
 */
package reminders.feature

import app.analytics.AnalyticsComponent
import android.content.Context
import android.os.Build
import app.modules.BaseComponent
import app.reminder2.ReminderInteractor
import app.reminder3.ReminderConfig
import app.reminder3.ReminderDefaultConfig
import app.reminders.ReminderRepository
import app.reminders2.AlarmReminderScheduler
import app.reminders2.ReminderNotifier
import app.reminders2.ReminderService
import app.registration.data.DatabaseObservable
import com.selbero.azimov.R
import io.reactivex.schedulers.Schedulers
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.reminders.feature.data.local.RemindersDatabase
import io.reactivex.Observable
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.sqlcipher.database.SQLiteDatabase
import reminder.data.LocalDataReminderSource
import reminder.data.ReminderLocalSource
import reminder.strings.AndroidReminderStrings
import reminder.strings.ReminderStrings
import reminders.action.ReminderActionHandler

open class ReminderComponent(
    private val context: Context,
    private val product: CoreModel
) : BaseComponent {

    /**
     * SupervisorJob keeps a failed child coroutine from cancelling its siblings or the scope, and
     * Dispatchers.IO runs work launched in that scope off the main thread.
     */
    private val manager: ReminderRepository by lazy {
        ReminderRepository(
            createLocalSource(),
            createReminderService(),
            CoroutineScope(Dispatchers.IO + SupervisorJob())
        )
    }

    open fun provideManager() = manager

    override fun init() {
        // Notification channels exist only from API 26 (O), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.reminders_channel_name)
            val description = context.getString(R.string.reminders_channel_description)
            ReminderNotifier.createChannel(context, "com.pritelor.reminders", name, description)
        }
    }

    open fun createConfig(): ReminderConfig {
        return ReminderDefaultConfig()
    }

    open fun createActionHandler(): ReminderActionHandler {
        return ReminderActionHandler(context, this)
    }

    open fun createStrings(): ReminderStrings {
        return AndroidReminderStrings()
    }

    /**
     * createConfig returns a new instance on each call, so the scheduler and the local source each
     * get their own config.
     */
    open fun createReminderService(): ReminderService {
        return AlarmReminderScheduler(
            context,
            createConfig(),
            createStrings(),
            product.getComponent(AppInfoProvider::class.java)
        )
    }

    open fun createInteractor(): ReminderInteractor {
        val repository = provideManager()
        val tracker = product.getComponent(AnalyticsComponent::class.java).analyticsTrackUseCase
        return ReminderInteractor(repository, tracker)
    }

    open fun createLocalSource(): ReminderLocalSource {
        // replay(1).refCount() shares one upstream subscription among subscribers and hands the
        // latest database to late subscribers. It disposes the upstream once none remain.
        val db: Observable<SQLiteDatabase> = DatabaseObservable().observeOn(Schedulers.io()).replay(1).refCount()
        val appDatabase = RemindersDatabase.getDatabase(context)
        val reminderDao = appDatabase.reminderDao()
        return LocalDataReminderSource(reminderDao, db, createConfig(), NowSupplier)
    }

    private object NowSupplier : () -> Instant {
        override fun invoke(): Instant {
            return Instant.now()
        }
    }
}
