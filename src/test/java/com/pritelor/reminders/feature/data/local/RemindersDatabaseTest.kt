package com.pritelor.reminders.feature.data.local

import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import reminder.data.ReminderEntity

/**
 * The reminders that a session reminder stores: what the reboot rescheduling reads back, a new
 * status replacing the old one, and the row that a fired alarm drops.
 */
@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class RemindersDatabaseTest {
    private val dao = RemindersDatabase.getDatabase(RuntimeEnvironment.getApplication()).reminderDao()

    @Test
    fun storesReplacesAndDropsReminders() = runBlocking {
        dao.insert(ReminderEntity("11", "session", "ReminderOn"))
        dao.insert(ReminderEntity("12", "session", "ReminderOn"))
        dao.insert(ReminderEntity("12", "session", "ReminderOff"))

        assertEquals(listOf("11"), dao.getIdsByStatus("ReminderOn"))
        assertEquals(
            listOf(ReminderEntity("12", "session", "ReminderOff")),
            dao.getRemindersByTypesAndIds(listOf("session"), listOf("12", "13"))
        )

        assertEquals(1, dao.deleteById("11"))
        assertEquals(0, dao.deleteById("11"))
        assertEquals(emptyList<String>(), dao.getIdsByStatus("ReminderOn"))
    }
}
