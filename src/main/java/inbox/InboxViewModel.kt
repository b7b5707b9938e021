package inbox

import app.listupdate.ListUpdate
import io.reactivex.Observable
import inbox2.InboxAction
import inbox2.InboxViewState
import push.PushFeatureProvider

/**
 * Basic implementation of [BaseInboxViewModel].
 */
open class InboxViewModel internal constructor(
  protected open val inbox: PushFeatureProvider,
  protected open val transformer: MessageViewModelTransformer
) : BaseInboxViewModel() {

  /**
   * NoListUpdate as the first intent triggers the initial message load.
   */
  override val initialIntent: ListUpdate
    get() = ListUpdate.NoListUpdate()

  override val initialState: InboxViewState
    get() = InboxViewState(loading = true)

  /**
   * Emits Loading first, then Cleared or Data for each message list; any error ends the
   * stream with Error instead of an error.
   */
  protected open fun loadMessages(): Observable<InboxAction> {
    return inbox.allMessageUseCase.execute()
        .map { inbox.messageProcessor.process(it) }
        .map {
          // An empty processed list maps to Cleared rather than Data with no items.
          val viewModels = it.map(transformer::transform)
          return@map if (viewModels.isEmpty()) {
            InboxAction.Cleared()
          } else {
            InboxAction.Data(viewModels)
          }
        }
        .startWith(InboxAction.Loading())
        .onErrorReturn(InboxAction::Error)
  }

  /**
   * The when must stay exhaustive, so a new ListUpdate subtype fails to compile until handled
   * here.
   */
  override fun processIntent(intent: ListUpdate): Observable<InboxAction> {
    return when (intent) {
      is ListUpdate.NoListUpdate -> loadMessages()
      is ListUpdate.PositionUpdate -> selectPosition(intent)
    }
  }

  protected open fun selectPosition(intent: ListUpdate.PositionUpdate): Observable<InboxAction> {
    return Observable.just(InboxAction.Position(intent.position))
  }
}
