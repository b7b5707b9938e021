/*
 * Turns beacon foot-fall records from the local event database into a periodic location stream.
 * Each interval tick builds a Single that looks back config.locationTimeoutSeconds from now and
 * selects one record. It then emits either a beacon-tagged Success or a not-found Error value.
 * Both outcomes go through onSuccess, so a tick without a record does not end the Flowable.
 */
package app.location

import android.location.Location
import app.lanbemex.LanbeMexConfig
import app.engagement.EventDataTable
import app.engagement.FootFallRecord
import app.location2.LocationDTO
import app.location2.LocationResult
import location.ErrorInfo
import location.NavigationErrorType
import app.util.AppLog
import app.util.DateUtil.DateValue
import com.selbero.azimov.model.ModelBootstrap
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import java.util.Date
import java.util.concurrent.TimeUnit

class BeaconLocationSource(
    private val config: LanbeMexConfig,
): LocationSource {
    /**
     * Polls on a fixed interval; startWithItem(0L) emits an immediate first tick so a fix is attempted before
     * the first interval elapses.
     */
    override val locationStream: Flowable<LocationResult> by lazy {
        // flatMapSingle subscribes to a fresh Single on every tick; requestBeaconLocation does not
        // read the tick number.
        Flowable.interval(config.updateInterval, TimeUnit.SECONDS)
            .startWithItem(0L)
            .flatMapSingle(::requestBeaconLocation)
    }

    private fun requestBeaconLocation(tick: Long): Single<LocationResult> {
        val timeout = config.locationTimeoutSeconds

        return Single.create { source ->
            emitBeaconLocation(timeout, source)
        }
    }

    private fun emitBeaconLocation(
        timeout: Long,
        source: SingleEmitter<LocationResult>
    ) {
        val now = Date()
        // Window start in epoch milliseconds: with a timeout of 30 s and now at 1,000,000 ms,
        // records from 970,000 ms on are queried; the same timeout, as an Int, is also the allowed
        // gap below the newest record.
        val timeframe = now.time - (1000 * timeout)
        val bestFootFall = queryBestFootFall(timeframe, timeout.toInt())

        if (bestFootFall != null) {
            val location = Location("").apply {
                longitude = bestFootFall.longitude
                latitude = bestFootFall.latitude
                time = bestFootFall.timestamp
            }

            source.onSuccess(
                LocationResult.Success(
                    LocationDTO(
                        location,
                        bestFootFall.level,
                        LocationSourceType.BEACON,
                    )
                )
            )
        } else {
            source.onSuccess(
                LocationResult.Error(
                    ErrorInfo(
                        NavigationErrorType.BEACON_LOCATION_NOT_FOUND
                    )
                )
            )
        }
    }

    // Picks the strongest record among those close in time to the newest one
    private fun queryBestFootFall(sinceTime: Long, maxGapSeconds: Int): FootFallRecord? {
        val database = EventDataTable.openDatabase()

        // Rows must match the current event name from ModelBootstrap and have a timestamp at or
        // after the window start; newest-first order lets the loop take the first row as the
        // reference time.
        val recordCursor = database.query(
            "FootFallTracking",
            FootFallRecord.columns(),
            "pid = ? AND timestamp >= ?",
            arrayOf(
                ModelBootstrap.getEventNameOrEmpty(),
                DateValue.of(Date(sinceTime)).toUtcString()
            ),
            null, null, "timestamp DESC"
        )

        var bestRecord: FootFallRecord? = null

        var biggestTs: Long = -1

        // use closes the cursor even when the loop breaks or throws.
        recordCursor.use {
            while (it.moveToNext()) {
                val record = FootFallRecord(it)
                AppLog.verbose("FIND BEST", "$record")

                if (biggestTs == -1L) {
                    biggestTs = record.timestamp
                } else if (biggestTs - record.timestamp > maxGapSeconds * 1000) {
                    break
                }

                // The strict comparison keeps the earlier, newer row when two rows share the same
                // rssi.
                if (bestRecord == null || record.rssi > bestRecord!!.rssi) {
                    bestRecord = record
                }
            }
        }

        return bestRecord
    }
}
