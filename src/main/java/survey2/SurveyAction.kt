/*
 * Models each change to the survey screen as an action whose reduce maps the previous
 * SurveyViewState to the next one. Only UpdateAnswer and SubmitSuccess read the previous state,
 * and they read only its data list. Every other field falls back to its default, so ShowLoading,
 * for example, clears both the data and any error.
 */
package survey2

import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveyItem
import app.survey.viewmodel.SurveySubmit
import survey.SurveyMapper

// Each action builds a fresh state; only the fields it sets are carried over.
sealed class SurveyAction {

    abstract fun reduce(previousState: SurveyViewState): SurveyViewState

    class UpdateAnswer(
        private val answer: SurveyAnswer<*>,
        private val transformer: SurveyMapper
    ) : SurveyAction() {

        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            val prevData = previousState.data
            // Working on a copy leaves the previous state's list untouched.
            val newData = prevData.toMutableList()

            // Every item is offered the answer, so several items may be replaced. A null result
            // keeps the old item at that index, and positions never shift.
            prevData.forEachIndexed { dataIndex, item ->
                val newItem = transformer.applyAnswer(item, answer)
                if (newItem != null) {
                    newData[dataIndex] = newItem
                }
            }

            return SurveyViewState(
                data = newData,
            )
        }
    }

    class Data2(
        private val data: List<SurveyItem>
    ) : SurveyAction() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(data = data)
        }
    }

    class Clear : SurveyAction() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(
                data = emptyList()
            )
        }
    }

    class Error(
        private val reason: Throwable
    ) : SurveyAction() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            // The resulting state has an empty data list alongside the error.
            return SurveyViewState(error = reason)
        }
    }

    class ShowLoading : SurveyAction() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(loading = true)
        }
    }

    class HideLoading : SurveyAction() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(login = true)
        }
    }

    class SubmitSuccess(
        private val submit: SurveySubmit
    ) : SurveyAction() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            val prevData = previousState.data
            val newData = prevData.toMutableList()

            // An item is replaced only when it is a SurveySubmit with the same surveyId and equal
            // linkedObjects. With no match, data stays as it was, but submitSuccess is still set
            // to true.
            prevData.forEachIndexed { dataIndex, item ->
                if (item is SurveySubmit && item.surveyId == submit.surveyId &&
                    item.linkedObjects == submit.linkedObjects
                ) {
                    newData[dataIndex] = submit
                }
            }

            return SurveyViewState(
                data = newData,
                submitSuccess = true
            )
        }
    }
}
