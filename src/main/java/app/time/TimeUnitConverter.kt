package app.time

import java.util.concurrent.TimeUnit

/**
 * Converts amounts between [TimeUnit]s.
 */
fun convertDouble(amount: Double, sourceUnit: TimeUnit, targetUnit: TimeUnit): Double {
    // The factor is 0 when the target unit is coarser, such as nanoseconds to milliseconds, so the
    // amount is divided by the reverse factor.
    val factor = targetUnit.convert(1, sourceUnit)
    return if (factor > 0) amount * factor
    else amount / sourceUnit.convert(1, targetUnit)
}

fun convertLong(amount: Long, sourceUnit: TimeUnit, targetUnit: TimeUnit): Long =
    targetUnit.convert(amount, sourceUnit)

/**
 * Unlike TimeUnit.convert, which saturates at Long.MIN_VALUE and Long.MAX_VALUE, this throws
 * ArithmeticException on overflow.
 */
fun convertLongChecked(amount: Long, sourceUnit: TimeUnit, targetUnit: TimeUnit): Long =
    targetUnit.convert(1, sourceUnit).let { factor ->
        if (factor > 0) Math.multiplyExact(amount, factor) else targetUnit.convert(amount, sourceUnit)
    }
