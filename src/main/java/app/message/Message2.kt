package app.message

import java.util.Date

/**
 * Describes a message
 */
interface Message2 {

  /**
   * The ID of the message AS-IS
   */
  fun getId(): String

  /**
   * The title of the message
   */
  val title: String

  /**
   * The description of the message
   */
  val description: String?

  /**
   * Whether the message has been read
   */
  fun isRead(): Boolean

  /**
   * Whether the message has been deleted
   */
  fun isDeleted(): Boolean

  /**
   * Optional expiry date of message
   */
  fun getExpiry(): Date?

  /**
   * The date the message was sent
   */
  fun getTimeSent(): Date

}
