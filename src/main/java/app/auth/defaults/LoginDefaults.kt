package app.auth.defaults

import app.res2.ClassNameHelper
import com.selbero.azimov.R
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The log-in screen's defaults: the texts shown once the log-in link is mailed, each overridable
 * through its "SEMANTICS_" key, and the scheduler its background work runs on.
 */
object LoginDefaults {
    fun getDefaultSentMessage(): String = ClassNameHelper.getStringResDefault("SEMANTICS_login_email_sent_message", R.string.login_email_sent_message)
    fun getMagicLinkSentMessage(): String = ClassNameHelper.getStringResDefault("SEMANTICS_login_magic_link_resent_message", R.string.login_magic_link_resent_message)
    fun scheduler(): Scheduler = Schedulers.io()
}
