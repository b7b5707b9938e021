/*
 * Turns Double, Int and Long amounts of a TimeUnit into a Duration. Its raw Long holds
 * nanoseconds, or milliseconds for amounts beyond roughly ±4.6e18 ns.
 */
package app.time

import java.util.concurrent.TimeUnit

import kotlin.math.roundToLong

fun Double.toDuration(unit: TimeUnit): Duration {
    val nanoValue = convertDouble(this, unit, TimeUnit.NANOSECONDS)
    return if (nanoValue.isNaN()) throw IllegalArgumentException("Duration value cannot be NaN.") else {
        // For 1.5 SECONDS, nanoValue is 1.5e9, giving nanos(1500000000) with raw value 3000000000.
        val nanosLong = nanoValue.roundToLong()
        if (-4611686018426999999L > nanosLong || 4611686018426999999L < nanosLong) millisOrNanos(convertDouble(this, unit, TimeUnit.MILLISECONDS).roundToLong())
        else nanos(nanosLong)
    }
}

fun Int.toDuration(unit: TimeUnit): Duration {
    // Units from NANOSECONDS to SECONDS cannot overflow the nanosecond range for any Int, since
    // Int.MAX_VALUE seconds is about 2.1e18 ns.
    return if (unit.compareTo(TimeUnit.SECONDS) <= 0) nanos(
        convertLongChecked(
            this.toLong(), unit, TimeUnit.NANOSECONDS))
    else this.toLong().toDuration(unit)
}

fun Long.toDuration(unit: TimeUnit): Duration {
    // For SECONDS the limit is 4611686018 seconds, so 5000000000 SECONDS is stored as
    // millis(5000000000000).
    val maxNsInUnit = convertLongChecked(4611686018426999999L, TimeUnit.NANOSECONDS, unit)
    return when {
        -maxNsInUnit > this || maxNsInUnit < this -> millis(
            convertLong(this, unit, TimeUnit.MILLISECONDS).coerceIn(-4611686018427387903L, 4611686018427387903L))
        else -> nanos(convertLongChecked(this, unit, TimeUnit.NANOSECONDS))
    }
}

// Raw value is the amount shifted left by one; the low bit set marks milliseconds.
private fun nanos(numberOfNanos: Long): Duration = Duration(numberOfNanos shl 1)
private fun millis(numberOfMillis: Long): Duration = Duration((numberOfMillis shl 1) + 1)

// Large millisecond amounts stay in milliseconds (clamped), smaller ones are stored as nanoseconds.
private fun millisOrNanos(numberOfMillis: Long): Duration =
    if (-4611686018426L > numberOfMillis || 4611686018426L < numberOfMillis)
        /**
         * Clamping to ±(2^62−1) keeps the left shift inside Long.
         */
        millis(numberOfMillis.coerceIn(-4611686018427387903L, 4611686018427387903L))
    else nanos(millisToNanos(numberOfMillis))

private fun millisToNanos(numberOfMillis: Long): Long = numberOfMillis * 1000000
