package app.survey4

/**
 * T is the answer value type, such as String for text questions.
 */
interface SurveyItem<T>: SurveyEntry
