package com.pritelor.reminders.feature.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import reminder.data.ReminderDao

abstract class RemindersDatabase : RoomDatabase() {
    abstract fun reminderDao(): ReminderDao

    companion object {
        @Volatile
        private var instance: RemindersDatabase? = null

        fun getDatabase(context: Context): RemindersDatabase {
            // The volatile read skips locking once the instance is set; the check is repeated
            // inside the lock.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context,
                    RemindersDatabase::class.java,
                    "reminders_db"
                )
                    .build()
                    .apply { instance = this }
            }
        }
    }
}
