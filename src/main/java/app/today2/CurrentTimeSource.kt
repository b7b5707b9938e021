package app.today2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.time.ZonedDateTime
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The time now, and a flow of it that emits at once and again each minute and whenever the
 * device's time or zone changes.
 */
open class CurrentTimeSource(private val context: Context) {
    open val currentTime: ZonedDateTime
        get() = ZonedDateTime.now()

    open fun flow(): Flow<ZonedDateTime> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                trySend(currentTime)
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        context.registerReceiver(receiver, filter)
        trySend(currentTime)
        awaitClose { context.unregisterReceiver(receiver) }
    }
}
