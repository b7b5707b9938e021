package share.semantics

import android.content.Context
import com.selbero.azimov.R

/** The texts of a share: the message that goes with the link. */
open class ShareSemantics(private val context: Context) {

    open fun shareMessage(title: String, brand: String, link: String): String =
        context.getString(R.string.share_message, title, brand, link)
}
