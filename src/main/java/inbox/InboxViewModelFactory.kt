/*
 * Builds inbox view models from a shared feature provider and transformer, and rejects any other
 * requested class.
 */
package inbox

import androidx.lifecycle.ViewModel
import push.PushFeatureProvider
import viewmodel.BaseViewModelFactory

/**
 * Factory that handles creating and injecting [InboxViewModel]s.
 */
open class InboxViewModelFactory internal constructor(
  protected open val inbox: PushFeatureProvider,
  protected open val transformer: MessageViewModelTransformer
) : BaseViewModelFactory() {

  override fun <T : ViewModel> create(clazz: Class<T>): T {
    return when (clazz) {
      // Matches only the exact BaseInboxViewModel class, so a request for InboxViewModel itself
      // falls to the exception.
      BaseInboxViewModel::class.java -> InboxViewModel(inbox, transformer) as T
      else -> throw IllegalArgumentException("Unknown ViewModel $clazz")
    }
  }
}
