/*
 * Reports whether an email send succeeded and whether the request was throttled.
 */
package auth

data class SendEmailResult(
    val success: Boolean,
    val requestThrottled: Boolean = false
)
