package app.registration.data

import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import app.wiring.AppComponent
import com.selbero.azimov.model.ModelBootstrap
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import net.sqlcipher.database.SQLiteDatabase
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every subscriber gets its own subscription and its own reset listener.
 */
public class DatabaseObservable : Observable<SQLiteDatabase>() {
    /**
     * Emits the currently open SQLCipher database, and again after each model reset.
     */
    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        // Create the Subscription object, pass the observer from
        // subscribeActual() to it and return the object.
        val subscription = DatabaseSubscription(observer)
        // Send the Subscription object to the observer
        // via the onSubscribe() callback.
        observer.onSubscribe(subscription)
        // Emit the database that is open right now.
        subscription.emitCurrentDatabase()
    }

    private class DatabaseSubscription(
        private val observer: Observer<in SQLiteDatabase>
    ): AtomicBoolean(), Disposable, ModelBootstrap.ModelListener {

        init {
            // Registers before onSubscribe and the first emit, so a model reset landing between
            // them still reaches this observer.
            ModelBootstrap.addListener(this)
        }

        /**
         * Emit current values
         */
        fun emitCurrentDatabase() {
            val appComponent = defaultInstance().getAppComponent2(AppComponent::class)
            // Emits nothing when there is no database, it is not a SQLCipher database, or it is
            // closed; the observer then waits for the next reset.
            val database = (appComponent.createLocalSource().getCurrentDatabase()?.nativeDatabase as? SQLiteDatabase)
                ?.takeIf { it.isOpen }
            database?.let { observer.onNext(it) }
        }

        /**
         * Respond to being reset
         */
        override fun onModelReset() {
            // Each reset emits again, so observers get the freshly opened database rather than
            // holding a closed one.
            emitCurrentDatabase()
        }

        /**
         * Stop listening for model resets.
         */
        override fun dispose() {
            // getAndSet makes removal happen once, so repeated or concurrent dispose calls
            // unregister the listener only on the first call.
            if (!getAndSet(true)) {
                ModelBootstrap.removeListener(this)
            }
        }

        /**
         * Called by consumers to see if the subscription is cancelled.
         */
        override fun isDisposed(): Boolean {
            // The AtomicBoolean value itself is the disposed flag, set only by dispose.
            return get()
        }

    }
}
