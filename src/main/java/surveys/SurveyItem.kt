package surveys

/**
 * A web survey as the surveys feature lists it: its title, whether the attendee has completed
 * it, and the address it opens.
 */
data class SurveyItem(val title: String, val completed: Boolean, val url: String)
