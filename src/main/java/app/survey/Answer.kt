package app.survey

/**
 * A stored answer to one survey item; answerId is null until the server has given one.
 */
interface Answer<T> {
    val surveyItemId: String
    val answerId: String?
    val value: T
}
