/*
 * Holds cleanup settings: a retention duration and a period in milliseconds.
 */
package database.domain

import java.time.Duration

interface CleanupConfig {
    val retention: Duration
    val periodMillis: Long
}
