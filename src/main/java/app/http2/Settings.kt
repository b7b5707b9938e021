package app.http2

/**
 * HTTP/2 settings: a fixed set of integer values, each of which may be set or unset.
 */
class Settings {

    /** Bitfield of which values are set.  */
    private var assignedFlags: Int = 0

    /**
     * Indexed by setting id, so ids 0 to 9 fit and anything larger is rejected by set().
     */
    private val values = IntArray(Settings.COUNT)

    /**
     * Returns the header table size, or -1 if unset.
     */
    val headerTableSize: Int
        get() = if (assignedFlags and 0x2 != 0) values[Settings.HEADER_TABLE_SIZE] else -1

    /** Returns the initial window size, or 65535 if unset.  */
    val initialWindowSize: Int
        get() = if (assignedFlags and 0x80 != 0) values[Settings.INITIAL_WINDOW_SIZE] else 65535

    /** Returns the max frame size, or [defaultValue] if unset.  */
    fun getMaxFrameSize(defaultValue: Int): Int {
        // Bit 0x20 is 1 shl MAX_FRAME_SIZE (5), matching the mask that isSet(5) uses.
        return if (assignedFlags and 0x20 != 0) values[Settings.MAX_FRAME_SIZE] else defaultValue
    }

    /**
     * Returns the stored value even when unset, which is 0 for a fresh instance, so check isSet
     * first when that matters.
     */
    operator fun get(id: Int): Int {
        return values[id]
    }

    fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return assignedFlags and bit != 0
    }

    /** Returns the number of settings that are specified.  */
    fun size(): Int {
        // Counts the set bits, for example flags 0b10100010 give 3.
        return Integer.bitCount(assignedFlags)
    }

    operator fun set(id: Int, value: Int): Settings {
        // A negative or too-large id is dropped silently instead of overflowing the array.
        if (id < 0 || id >= values.size) return this // Discard unknown settings.

        val bit = 1 shl id
        assignedFlags = assignedFlags or bit
        values[id] = value
        return this
    }

    val maxConcurrentStreams: Int
        get() {
            val bit = 1 shl Settings.MAX_CONCURRENT_STREAMS
            // An unset limit means unlimited, so it reports Integer.MAX_VALUE.
            return if (assignedFlags and bit != 0) values[Settings.MAX_CONCURRENT_STREAMS] else Integer.MAX_VALUE
        }

    /**
     * Only values set in other overwrite this one, and unset ones keep their current value.
     */
    fun merge(other: Settings) {
        for (i in 0 until Settings.COUNT) {
            if (!other.isSet(i)) continue
            set(i, other.get(i))
        }
    }

    companion object {

        const val COUNT = 10

        /** Sets the size in bytes of the HPACK header compression table used to decode headers.  */
        const val HEADER_TABLE_SIZE = 1

        const val MAX_CONCURRENT_STREAMS = 4

        const val INITIAL_WINDOW_SIZE = 7
        const val MAX_FRAME_SIZE = 5
    }
}
