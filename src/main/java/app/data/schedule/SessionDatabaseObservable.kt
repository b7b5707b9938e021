/*
 * Emits the open local SQLCipher database to each subscriber once when it subscribes. It emits
 * again after a model reset, an attendee login or logout, or when the full-restrictions preference
 * turns true. Each subscriber gets its own DatabaseSubscription. That subscription registers with
 * the event bus, ModelBootstrap and the default shared preferences through the UI thread, and
 * unregisters the same way on dispose. Every trigger goes through emitDatabaseIfOpen, which looks
 * up the current database anew each time. The code never calls onComplete or onError, so the
 * stream ends only by disposal.
 */
package app.data.schedule

import android.content.SharedPreferences
import app.database.data.Database
import app.extensions.defaultInstance
import app.extensions.getAppComponent
import app.sync.AttendeeApi
import app.util.AppUtil
import app.wiring.AppComponent
import com.selbero.azimov.model.ModelBootstrap
import com.selbero.azimov.model.PreferencesStore
import io.Subscribe
import app.bus.EventBus
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import net.sqlcipher.database.SQLiteDatabase

internal open class SessionDatabaseObservable : Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        // onSubscribe comes before the first emission so the observer already holds the
        // Disposable. That first emission does not wait for listener registration, which the
        // constructor hands to AppUtil.runOnUiThread.
        val subscription: SessionDatabaseObservable.DatabaseSubscription = SessionDatabaseObservable.DatabaseSubscription(observer)
        observer.onSubscribe(subscription)
        subscription.emitDatabaseIfOpen()
    }

    /**
     * The inherited AtomicBoolean is the disposed flag: false from construction, set to true by
     * the first dispose.
     */
    class DatabaseSubscription : AtomicBoolean, Disposable, ModelBootstrap.ModelListener, SharedPreferences.OnSharedPreferenceChangeListener {

        private val observer: Observer<in SQLiteDatabase>

        constructor(inObserver: Observer<in SQLiteDatabase>) : super() {
            observer = inObserver
            // Registration is passed to AppUtil.runOnUiThread instead of being done inline in the
            // constructor.
            AppUtil.runOnUiThread(object : Runnable {
                override fun run() {
                    registerListeners()
                }
            })
        }

        private fun registerListeners() {
            EventBus.register(this)
            ModelBootstrap.addListener(this)
            PreferencesStore.getDefaultPreferences().getPreferences().registerOnSharedPreferenceChangeListener(this)
        }

        private fun unregisterListeners() {
            EventBus.unregister(this)
            ModelBootstrap.removeListener(this)
            PreferencesStore.getDefaultPreferences().getPreferences().unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onModelReset() {
            emitDatabaseIfOpen()
        }

        override fun dispose() {
            // getAndSet lets only the first dispose call schedule unregistering. Later calls, from
            // any thread, find the flag already true and do nothing.
            if (!getAndSet(true)) {
                AppUtil.runOnUiThread(object : Runnable {
                    override fun run() {
                        unregisterListeners()
                    }
                })
            }
        }

        /**
         * This does nothing after dispose, when there is no local database, the raw handle is not an
         * SQLiteDatabase, or it is closed.
         */
        fun emitDatabaseIfOpen() {
            // This check stops emissions at once after dispose, even while the UI-thread
            // unregistering has not yet run.
            if (isDisposed()) {
                return
            }
            // The database is fetched on every call, so each trigger emits whichever database is
            // current at that moment.
            val appComponent: AppComponent = getAppComponent(
                defaultInstance(),
                AppComponent::class
            )
            val localDatabase: Database? = appComponent.createLocalSource().getCurrentDatabase()
            if (localDatabase == null) {
                return
            }
            val rawDb: Any? = localDatabase.nativeDatabase
            if (rawDb is SQLiteDatabase) {
                val database: SQLiteDatabase = rawDb
                if (database.isOpen()) {
                    // onNext runs on whichever thread invoked this method, and that thread differs
                    // by trigger.
                    observer.onNext(database)
                }
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        @Subscribe
        fun onAttendeeLogin(event: AttendeeApi.LoginEvent) {
            emitDatabaseIfOpen()
        }

        @Subscribe
        fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
            // This emits right away whatever the state of the flag; once the flag turns true, the
            // subscription's own listener emits again.
            emitDatabaseIfOpen()
        }

        override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
            // Both the key and the stored value must match. Changes to other keys, a null key, or
            // the preference becoming false emit nothing.
            if ("pref_has_run_restrictions_full" == key && prefs.getBoolean("pref_has_run_restrictions_full", false)) {
                emitDatabaseIfOpen()
            }
        }
    }

    companion object
}
