/*
 * The minimal item shape, an id and a title, used as SurveyDTO's item type.
 */
package app.survey4

interface SurveyItem2 {
    val id: String
    val title: String
}
