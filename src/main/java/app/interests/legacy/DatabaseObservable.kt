/*
 * Emits the currently open SQLCipher database to each subscriber, once when it subscribes and
 * again whenever the model layer reports a reset. Each subscription gets its own DatabaseEmitter,
 * which registers with ModelBootstrap as soon as it is built and unregisters on its first dispose.
 * The AtomicBoolean it extends holds the disposed flag, and no completion or error is ever
 * signalled.
 */
package app.interests.legacy

import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import app.wiring.AppComponent
import com.selbero.azimov.model.ModelBootstrap
import io.reactivex.Observable
import io.reactivex.Observer
import java.util.concurrent.atomic.AtomicBoolean
import net.sqlcipher.database.SQLiteDatabase
import io.reactivex.disposables.Disposable

class DatabaseObservable : Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        val listener = DatabaseEmitter(observer)
        observer.onSubscribe(listener)
        listener.emitDatabase()
    }

    private class DatabaseEmitter(private val observer: Observer<in SQLiteDatabase>) : AtomicBoolean(), Disposable, ModelBootstrap.ModelListener {

        init {
            ModelBootstrap.addListener(this)
        }

        fun emitDatabase() {
            val mgr = defaultInstance().getAppComponent2(AppComponent::class).createLocalSource().getCurrentDatabase()
            // Only an open SQLiteDatabase is sent; a missing manager, another handle type or a
            // closed database sends nothing.
            val database = (mgr?.nativeDatabase as? SQLiteDatabase)?.takeIf { it.isOpen }
            database?.let { db ->
                observer.onNext(db)
            }
        }

        override fun onModelReset() {
            emitDatabase()
        }

        override fun dispose() {
            // getAndSet makes removal happen once, even if dispose is called repeatedly.
            if (!getAndSet(true)) {
                ModelBootstrap.removeListener(this)
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }
    }

}
