/*
 * Suspending calls on the reminders table: insert a row, delete by id, and look up rows or ids.
 */
package reminder.data

/**
 * The reminders table (implemented by ReminderDaoImpl).
 */
interface ReminderDao {
    suspend fun insert(reminder: ReminderEntity): Long

    suspend fun deleteById(id: String): Int

    suspend fun getRemindersByTypesAndIds(types: List<String>, ids: List<String>): List<ReminderEntity>

    suspend fun getIdsByStatus(status: String): List<String>
}
