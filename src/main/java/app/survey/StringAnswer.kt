/*
 * A survey answer holding a text value; answerId may be null.
 */
package app.survey

data class StringAnswer(
        override val surveyItemId: String,
        override val answerId: String?,
        override val value: String
) : Answer<String>
