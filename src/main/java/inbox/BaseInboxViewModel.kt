package inbox

import app.listupdate.ListUpdate
import inbox2.InboxAction
import inbox2.InboxViewState
import viewmodel.BaseViewModel

/**
 * [BaseInboxViewModel] implements [BaseViewModel].
 */
abstract class BaseInboxViewModel : BaseViewModel<ListUpdate, InboxViewState, InboxAction>()
