package app.survey

/**
 * Answer whose value is the ids of the chosen options.
 */
data class ArrayAnswer(
        override val surveyItemId: String,
        override val answerId: String?,
        override val value: List<String>
) : Answer<List<String>>
