package status

/**
 * How one status of a session shows on its schedule row, as the CONFIG_schedule_v2_session_status
 * map gives it for each status key: a text in a colour, or an image with a description.
 */
data class SessionStatus(
    val text: String? = null,
    val textColor: String? = null,
    val imageUrl: String? = null,
    val contentDescription: String? = null
)
