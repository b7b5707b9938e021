package inbox

import java.util.Date

/**
 * Read-only view of one inbox message, exposing only what the list screen displays.
 */
interface MessageViewModel {
  /**
   * Unique ID of the message.
   */
  val id: String

  /**
   * [Boolean] if the message has been read.
   */
  val isRead: Boolean

  /**
   * Date of when the message was received.
   */
  val timeSent: Date

  /**
   * Full message body.
   */
  val description: String

  /**
   * Title of the message.
   */
  val title: String
}
