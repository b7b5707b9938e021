package share.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What is shared: its [title] and [link], and the names that brand the message (the event's,
 * else the app's).
 */
@Parcelize
data class ShareData(
    val title: String,
    val link: String,
    val eventName: Name? = null,
    val appName: Name? = null
) : Parcelable {

    @Parcelize
    data class Name(val text: String) : Parcelable
}
