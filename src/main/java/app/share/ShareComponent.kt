package app.share

import android.content.Context
import app.modules.BaseComponent
import app.share.manager.ShareManager
import app.share3.ShareIntentFactory
import com.selbero.azimov.Controller
import share.semantics.ShareSemantics

/** Sharing: the intents that send a share, and what a share sends. */
open class ShareComponent : BaseComponent {

    open val shareIntentFactory: ShareIntentFactory by lazy {
        val context = Controller.getAppContext()
        ShareIntentFactory(context, ShareSemantics(context))
    }

    open fun shareManager(context: Context) = ShareManager(context)
}
