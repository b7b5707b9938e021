/*
 * Holds a type string and an id that identify an object a survey answer links to.
 */
package app.survey.viewmodel

data class LinkedObjectViewModel (
    val type: String,
    val id: String
)
