/*
 * Builds a Segment client for the current write key, and builds nothing when no usable key was
 * set.
 */
package app.analytics

import android.content.Context
import com.segment.analytics.Analytics
import com.segment.analytics.BooleanPreference
import com.segment.analytics.internal.Utils
import app.sync.BackgroundExecutor

open class AnalyticsBuilder private constructor(private val context: Context) {
    private var writeKey: String= ""

    /**
     * A null key is stored as an empty string, so build returns null rather than failing.
     */
    open fun setWriteKey(writeKey: String?) = apply {
        this.writeKey = writeKey ?: ""
    }

    /**
     * Inside with the write key is this, so the key is used for the preferences, the builder and
     * the tag. The tracked_attribution flag is set to true in that key's Segment preferences
     * before the client is built.
     */
    open fun build(): Analytics? = with (writeKey) {
        if (isEmpty()) null else {
            val preferences = Utils.getSegmentSharedPreferences(context, this)
            BooleanPreference(preferences, "tracked_attribution", false).set(true)
            Analytics.Builder(context, this)
                .tag(this)
                .networkExecutor(BackgroundExecutor.getInstance().getExecutor())
                .experimentalUseNewLifecycleMethods(false) // the tracker attaches off the main thread, where the new ones can't register
                .build()
        }
    }

    companion object {
        fun of(context: Context) = AnalyticsBuilder(context)
    }
}
