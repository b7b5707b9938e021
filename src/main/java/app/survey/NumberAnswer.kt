package app.survey

/**
 * Answer whose value is a rating.
 */
data class NumberAnswer(
        override val surveyItemId: String,
        override val answerId: String?,
        override val value: Int
) : Answer<Int>
