package app.survey.viewmodel

/**
 * One row of a survey screen: its title, a question, or its submit button.
 */
interface SurveyItem
