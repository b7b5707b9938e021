/*
 * A Timber tree that writes only error and warning logs to Logcat. It passes the throwable along
 * when one is given and turns a null tag into NO_TAG.
 */
package app.sentry

import android.annotation.SuppressLint
import android.util.Log
import timber.log.Timber

class LogcatTree : Timber.Tree() {

    // 절대 사용하면 안되는 Log 사용함.
    @SuppressLint("LogNotTimber")
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        val workingTag = tag ?: "NO_TAG"
        // There is no else branch, so info, debug, verbose and assert priorities fall through and
        // are dropped.
        when (priority) {
            Log.ERROR -> {
                if (t == null) {
                    Log.e(workingTag, message)
                } else {
                    Log.e(workingTag, message, t)
                }
            }

            Log.WARN -> {
                if (t == null) {
                    Log.w(workingTag, message)
                } else {
                    Log.w(workingTag, message, t)
                }
            }
        }
    }
}
