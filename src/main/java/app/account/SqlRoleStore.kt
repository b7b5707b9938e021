/*
 * RoleStore backed by a SQLCipher database, where each operation runs its work inside an Rx create
 * block on every subscription. When the database is null or closed, the public methods return
 * empty or false without touching it. Deletes and inserts each run in a single transaction, and
 * reads stream rows from a cursor.
 */
package app.account

import android.content.ContentValues
import android.database.Cursor
import app.util.AppLog
import app.util.CursorUtil
import com.pritelor.core.user.RoleTable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class SqlRoleStore(val database: SQLiteDatabase?) : RoleStore {

    override fun deleteAllRoles(): Single<Boolean> {
        // The open check runs when the Single is built, not when it is subscribed, so the run
        // methods rely on the database still being set then.
        return if (database != null && database.isOpen()) {
            Single.create { this.runDeleteAll(it) }
        } else {
            Single.just(false)
        }
    }

    override fun getRoles(): Flowable<Role> {
        return if (database != null && database.isOpen()) {
            Flowable.create({ this.runReadRoles(it) }, BackpressureStrategy.BUFFER)
        } else {
            Flowable.empty()
        }
    }

    override fun saveRoles(roleList: List<Role>): Flowable<Role> {
        return if (database != null && database.isOpen()) {
            Flowable.create({ this.runInsertRoles(roleList, it) }, BackpressureStrategy.BUFFER)
        } else {
            Flowable.empty()
        }
    }

    /**
     * Emits true only when both the delete and setTransactionSuccessful ran; a SQLException is
     * logged and yields false. The result is sent from finally, after endTransaction has committed
     * or rolled back.
     */
    private fun runDeleteAll(subscriber: SingleEmitter<Boolean>) {
        var submitSuccess = false
        database!!.beginTransaction()
        try {
            database!!.delete(RoleTable.tableName, null, null)
            database!!.setTransactionSuccessful()
            submitSuccess = true
        } catch (exception: SQLException) {
            AppLog.verbose(TAG, "SQLException: " + exception.message)
        } finally {
            database!!.endTransaction()
            subscriber.onSuccess(submitSuccess)
        }
    }

    /**
     * Rows with a null id or name are skipped, and after cancellation rows are still read but not
     * emitted. Completion is signalled from finally even after a logged SQLiteException, so a read
     * error ends the stream normally with whatever rows were already emitted.
     */
    private fun runReadRoles(subscriber: FlowableEmitter<Role>) {
        var cursor: Cursor? = null
        try {
            cursor = database!!.query(
                RoleTable.tableName,
                RoleTable.columns,
                null,
                null,
                null,
                null,
                null
            )
            while (cursor!!.moveToNext()) {
                val id = cursor.getString(RoleTable.idColumnIndex)
                val name = cursor.getString(RoleTable.nameColumnIndex)
                if (id != null && name != null && !subscriber.isCancelled) {
                    subscriber.onNext(Role(id, name))
                }
            }
        } catch (exception: SQLiteException) {
            AppLog.verbose(TAG, "SQLException:  " + exception.message)
        } finally {
            CursorUtil.closeQuietly(cursor)
            subscriber.onComplete()
        }
    }

    /**
     * Each role is emitted right after its row is written, but only the commit keeps it. Example:
     * with three roles where the second replace returns -1, the first role is emitted, then the
     * thrown SQLException skips setTransactionSuccessful, the rollback drops both rows, and
     * onError follows. An empty list commits an empty transaction and completes.
     */
    private fun runInsertRoles(list: List<Role>, subscriber: FlowableEmitter<Role>) {
        var failure: SQLException? = null
        database!!.beginTransaction()
        try {
            for (role in list) {
                val values = ContentValues()
                values.put(RoleTable.idColumn, role.id)
                values.put(RoleTable.nameColumn, role.name)
                // replace acts as INSERT OR REPLACE, so a role whose key already exists overwrites
                // that row instead of failing.
                if (database!!.replace(RoleTable.tableName, null, values) == -1L) {
                    throw SQLException("replace failed for role " + role.id)
                }
                if (!subscriber.isCancelled) {
                    subscriber.onNext(role)
                }
            }
            database!!.setTransactionSuccessful()
        } catch (exception: SQLException) {
            AppLog.verbose(TAG, "SQLException: " + exception.message)
            failure = exception
        } finally {
            database!!.endTransaction()
            // Signals an error after a rollback, so callers can tell a failed save from a
            // successful one.
            if (failure != null) {
                // Skipping onError after cancellation keeps the error from reaching the global
                // RxJava error handler as undeliverable.
                if (!subscriber.isCancelled) {
                    subscriber.onError(failure)
                }
            } else {
                subscriber.onComplete()
            }
        }
    }

    companion object {
        private val TAG = "DefaultRoleStore"
    }
}
