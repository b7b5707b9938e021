/*
 * Immutable message record for the inbox list; isRead returns the private read flag unchanged.
 */
package inbox

import java.util.Date

internal data class DefaultMessageViewModel(
  override val id: String,
  override val title: String,
  override val description: String,
  override val timeSent: Date,
  private val read: Boolean
) : MessageViewModel {
  override val isRead: Boolean
    get() = read
}
