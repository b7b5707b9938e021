package reminder.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the reminders table: the object's id and type, and the name of its ReminderStatus.
 */
@Entity(tableName = "reminders")
data class ReminderEntity(
    @PrimaryKey val id: String,
    val type: String,
    val status: String
)
