/*
 * Immutable Message2 implementation holding every field in its constructor. Private properties
 * back the interface's getter methods, while title and description override the interface
 * properties directly.
 */
package app.message

import java.util.Date

/**
 * Default message object
 */
internal data class DefaultMessage(
  private val id: String,
  override val title: String,
  override val description: String?,
  private val timeSent: Date,
  private val read: Boolean,
  private val deleted: Boolean,
  private val expiry: Date?
) : Message2 {

  override fun getId(): String {
    return id
  }

  override fun isRead(): Boolean {
    return read
  }

  override fun getTimeSent(): Date {
    return timeSent
  }

  override fun getExpiry(): Date? {
    return expiry
  }

  override fun isDeleted(): Boolean {
    return deleted
  }

}
