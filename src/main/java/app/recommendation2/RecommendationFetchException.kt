/*
 * A RuntimeException that carries a failed fetch's error name, possibly null, as its message.
 */
package app.recommendation2

class RecommendationFetchException(
  message: String?
): RuntimeException(message)
