package app.beacon

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import java.util.UUID
import java.util.concurrent.TimeUnit
import visits.BeaconLogEntry

/**
 * The device's beacons: iBeacon advertisements (Apple's manufacturer data: 0x02 0x15, the
 * proximity UUID, major, minor, tx power) that Android's Bluetooth LE scanner sees, each beacon
 * known by its major, the serial that `BeaconDeviceDao` keys the `beacon_device` rows by. Its
 * first sighting is an arrival, a later one a dwell (at most one a minute, with the time since the
 * arrival), and a beacon unseen for a minute departs. Subscribing to [getEvents] scans, cancelling stops.
 */
class BluetoothBeaconManager(private val context: Context) : BeaconManager {

    private class Visit(val id: String, val arrival: Long, var lastSeen: Long, var lastDwell: Long)

    private val visits = HashMap<String, Visit>()
    private var emitter: FlowableEmitter<BeaconLogEntry>? = null
    private var callback: ScanCallback? = null

    private val scanner get() =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.bluetoothLeScanner

    /** A device with Bluetooth LE scans with Bluetooth on. */
    override fun isEnabled(): Boolean = isSupported

    /** Bluetooth LE scans report beacons only with location on. */
    override fun isSupported(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    override fun isPermitted(): Boolean = granted(Manifest.permission.ACCESS_FINE_LOCATION) &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || granted(Manifest.permission.BLUETOOTH_SCAN))

    override fun isRunning(): Boolean = callback != null

    @Synchronized
    override fun start() {
        if (callback != null || !isPermitted) return
        val scanner = scanner ?: return
        val cb = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) = seen(result)
            override fun onBatchScanResults(results: MutableList<ScanResult>) = results.forEach(::seen)
        }
        val filter = ScanFilter.Builder()
            .setManufacturerData(APPLE, byteArrayOf(0x02, 0x15), byteArrayOf(0xff.toByte(), 0xff.toByte()))
            .build()
        scanner.startScan(listOf(filter), ScanSettings.Builder().build(), cb)
        callback = cb
    }

    @Synchronized
    override fun stop() {
        val cb = callback ?: return
        callback = null
        try {
            scanner?.stopScan(cb)
        } catch (e: IllegalStateException) {
            // Bluetooth already off: the scan has ended with it.
        }
        depart(Long.MAX_VALUE)
    }

    override fun getEvents(): Flowable<BeaconLogEntry> = Flowable.create({ emitter ->
        this.emitter = emitter
        start()
        val departures = Observable.interval(DEPARTURE_MILLIS / 2, DEPARTURE_MILLIS / 2, TimeUnit.MILLISECONDS)
            .subscribe { depart(System.currentTimeMillis() - DEPARTURE_MILLIS) }
        emitter.setCancellable {
            departures.dispose()
            stop()
            this.emitter = null
        }
    }, BackpressureStrategy.BUFFER)

    @Synchronized
    private fun seen(result: ScanResult) {
        val data = result.scanRecord?.getManufacturerSpecificData(APPLE) ?: return
        if (data.size < 23 || data[0] != 0x02.toByte() || data[1] != 0x15.toByte()) return
        val uuid = UUID(long(data, 2), long(data, 10))
        val major = ((data[18].toInt() and 0xff) shl 8) or (data[19].toInt() and 0xff)
        val minor = ((data[20].toInt() and 0xff) shl 8) or (data[21].toInt() and 0xff)
        val serial = major.toString()
        val now = System.currentTimeMillis()
        val visit = visits[serial]
        if (visit == null) {
            visits[serial] = Visit("$uuid:$major:$minor", now, now, now)
            emit(BeaconLogEntry("$uuid:$major:$minor", serial, GeofenceTransition.ARRIVAL, now))
        } else {
            visit.lastSeen = now
            if (now - visit.lastDwell >= DWELL_MILLIS) {
                visit.lastDwell = now
                emit(BeaconLogEntry(visit.id, serial, GeofenceTransition.DWELL, now, now - visit.arrival))
            }
        }
    }

    /** Beacons last seen before [before] depart. */
    @Synchronized
    private fun depart(before: Long) {
        val gone = visits.filterValues { it.lastSeen < before }
        for ((serial, visit) in gone) {
            visits.remove(serial)
            emit(BeaconLogEntry(visit.id, serial, GeofenceTransition.DEPARTURE, System.currentTimeMillis(), visit.lastSeen - visit.arrival))
        }
    }

    private fun emit(entry: BeaconLogEntry) {
        emitter?.onNext(entry)
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun long(data: ByteArray, from: Int): Long =
        (from until from + 8).fold(0L) { acc, i -> (acc shl 8) or (data[i].toLong() and 0xff) }

    companion object {
        private const val APPLE = 0x004C
        private const val DWELL_MILLIS = 60_000L
        private const val DEPARTURE_MILLIS = 60_000L
    }
}
