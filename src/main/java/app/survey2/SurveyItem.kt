/*
 * Survey items share an id and title; sealing limits implementations to this package.
 */
package app.survey2

sealed interface SurveyItem {
    val id: String
    val title: String
}
