package app.share.manager

import android.content.Context
import share.data.ShareData

/** Resolves what a share sends: the link of [ShareData], or null when it has none. */
open class ShareManager(protected val context: Context) {

    open fun resolveContent(shareData: ShareData): Any? = shareData.link.ifEmpty { null }
}
