/*
 * Maps a raw message into the inbox's message view model by copying its fields one to one.
 */
package inbox

import app.message.Message2

/**
 * [MessageViewModelTransformer] transforms [Message2]s into [MessageViewModel]s.
 */
open class MessageViewModelTransformer {
  open fun transform(message: Message2): MessageViewModel {
    // A null description becomes an empty string.
    return DefaultMessageViewModel(
        id = message.getId(),
        title = message.title,
        description = message.description ?: "",
        timeSent = message.getTimeSent(),
        read = message.isRead())
  }
}
