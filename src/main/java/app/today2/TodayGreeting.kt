/*
 * Holds a greeting text, its time-of-day period and optional background images.
 */
package app.today2

import com.pritelor.library.feature.today.data.ImageAsset

data class TodayGreeting(
    val timePeriod: TimeOfDay,
    val greeting: String,
    val backgroundImage: List<ImageAsset>?,
)
