/*
 * Turns reminders from a ReminderRepository into ReminderActionModel actions in four ways: a
 * batched stream for a list of identifiers, a stream of updates, a blocking single lookup and an
 * immediate placeholder. The batched stream wraps the repository flow in RemindersFlow, whose
 * collector writes each switched-on reminder back through setReminder before emitting it. That
 * flow is then converted to an Observable and buffered. Models from both streams and from a
 * successful lookup carry the Toggle state; a failed lookup yields an Error state, and toAction
 * yields Idle.
 */
package reminders.action

import action3.ActionSource
import app.reminder.Reminder
import app.reminder.ReminderStatus
import app.reminders.ReminderRepository
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.asObservable
import reminderstate.ReminderActionState
import java.util.concurrent.TimeUnit

open class ReminderActionSource (
    private val repository: ReminderRepository
) : ActionSource<ReminderActionModel> {

    class RemindersFlow(
        private val reminders: Flow<Reminder>,
        private val source: ReminderActionSource
    ) : Flow<ReminderActionModel> {
        /**
         * Collection is delegated to the wrapped reminders flow, and the per-reminder work happens
         * in RemindersCollector.
         */
        override suspend fun collect(collector: FlowCollector<ReminderActionModel>) {
            reminders.collect(RemindersCollector(collector, source))
        }

        class RemindersCollector(
            private val collector: FlowCollector<ReminderActionModel>,
            private val source: ReminderActionSource
        ) : FlowCollector<Reminder> {
            override suspend fun emit(value: Reminder) {
                // reminders that are switched on are passed back to the repository before being emitted
                if(value.status == ReminderStatus.ReminderOn) {
                    source.repository.setReminder(value)
                }
                // Every reminder is emitted with Toggle whatever its status, so switched-off
                // reminders pass through without the repository call.
                collector.emit(ReminderActionModel(value, ReminderActionState.Toggle))
            }
        }
    }

    override fun toActions(
        objectIdentifiers: List<ObjectIdentifier>
    ): Observable<List<ReminderActionModel>> {
        return RemindersFlow(
            repository.observeReminders(objectIdentifiers),
            this
        ).asObservable()
            .buffer(400, TimeUnit.MILLISECONDS, 1000)
            .filter { it.isNotEmpty() }
    }

    override fun loadAction(): Observable<ReminderActionModel> {
        return repository.observeUpdates().map { ReminderActionModel(it, ReminderActionState.Toggle) }
    }

    @Throws(InterruptedException::class)
    override fun parseAction(
        objectIdentifier: ObjectIdentifier
    ): ReminderActionModel {
        // Blocks the calling thread until the suspending loadReminder call returns.
        return runBlocking {
            val reminder = repository.loadReminder(objectIdentifier)
            if (reminder != null) {
                ReminderActionModel(reminder, ReminderActionState.Toggle)
            } else {
                // A missing reminder still yields a model, built around a bare Reminder that
                // carries only the requested identifier and flagged with an Error state whose
                // argument is null.
                ReminderActionModel(
                    reminder = Reminder(objectIdentifier = objectIdentifier),
                    state = ReminderActionState.Error(null)
                )
            }
        }
    }

    /**
     * Builds a model without touching the repository: the reminder is assumed to be off and the
     * state is Idle.
     */
    override fun toAction(objectIdentifier: ObjectIdentifier): ReminderActionModel {
        return ReminderActionModel(
            reminder = Reminder(objectIdentifier = objectIdentifier, status = ReminderStatus.ReminderOff),
            state = ReminderActionState.Idle
        )
    }

}
