package app.network.pinning

import app.modules.BaseComponent

class PinningRegistry : BaseComponent {

    /**
     * Pin
     *
     * Class that encapsulates knowledge about known certificate pinned hosts
     */
    class Pin(
        val hostname: String,
        assetFile: String,
        vararg sha256: String
    ) {
        /**
         * Hashes are normalized to carry the "sha256/" prefix, so prefixed and bare inputs give
         * the same value.
         */
        val sha256Hashes = sha256.map { hash ->
            if (hash.startsWith("sha256/")) {
                hash
            } else {
                "sha256/$hash"
            }
        }.toTypedArray()

        fun isWildcard(): Boolean {
            return hostname.startsWith("*")
        }

        /**
         * A wildcard matches exactly one label before the suffix. For example, "*.first.example"
         * (15 chars) matches "api.first.example": the first dot is at 3, and 17 - (3 - 1) = 15.
         * "a.b.first.example" fails the length check.
         */
        fun matches(hostname: String): Boolean {
            if (isWildcard()) {
                // With no dot, firstDot is -1, and regionMatches fails on the negative offset.
                val firstDot = hostname.indexOf('.')
                return hostname.length - (firstDot - 1) == this.hostname.length
                    && hostname.regionMatches(
                    firstDot,
                    this.hostname,
                    1,
                    this.hostname.length - 1,
                    ignoreCase = false
                )
            }

            return hostname == this.hostname
        }

        /**
         * Identity is the hostname alone, so a set holds at most one pin per hostname, whatever
         * its hashes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Pin

            if (hostname != other.hostname) return false

            return true
        }

        override fun hashCode(): Int {
            return hostname.hashCode()
        }
    }

    val pins: MutableSet<Pin> = mutableSetOf()

    /**
     * @see [BaseComponent.init]
     */
    override fun init() {
        // Registers the known wildcard hosts with their pinned public key hashes.
        addPin(
            createPin(
                "*.first.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=",
            )
        )

        addPin(
            createPin(
                "*.second.example",
                "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=",
                "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=",
            )
        )

        addPin(
            createPin(
                "*.third.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=",
            )
        )
    }

    /**
     * Find the best registered [Pin] to use as identifier for this
     * hostname.
     *
     * @return [Pin] If a pin is registered for this hostname, a pin is returned, else null
     */
    fun findPin(hostname: String): Pin? {
        var result: Pin? = null

        // An exact match stops the search at once. A wildcard match is kept, but a later match
        // replaces it. Set order is insertion order.
        for (pin in pins) {
            if (pin.matches(hostname)) {
                result = pin;
                if (!pin.isWildcard()) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Get all pins.
     *
     * It is expected to prefer 'findPin' over this method for actual providing a pin for a hostname.
     */
    fun getPins(): List<Pin> {
        return this.pins.toList()
    }

    /**
     * Create a new [Pin] object.
     *
     * Note that the asset file of the [Pin] is left empty.
     */
    fun createPin(hostname: String, vararg hashes: String): Pin {
        return Pin(hostname, "", *hashes)
    }

    /**
     * Add a pin, replacing any pin registered for the same hostname.
     */
    fun addPin(pin: Pin) {
        // Set.add keeps the existing equal element, so the old pin must be removed first for new
        // hashes to take effect.
        if (!pins.add(pin)) {
            // In case the SHA-256 sums change, remove
            // the old item, and then add ours.
            //
            // Note the hostname should be considered uniquely recognized.
            pins.remove(pin)

            pins.add(pin)
        }
    }

}
