/*
 * Renders a multi-select survey question as check boxes that are rebuilt on every bind, and turns
 * check changes into updated answers. Each box is tagged with its option, so
 * CheckedChangeObservable can report (option id, checked) pairs. The map step folds each pair into
 * the current answer's list. Emissions do not update the answer field, so unless updateAnswer is
 * called between toggles, the next toggle starts from the older list.
 */
package app.survey5

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import app.survey.viewmodel.MultiSelectQuestionAnswerViewModel
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveyMultiSelectQuestionViewModel
import com.jakewharton.rxrelay2.PublishRelay
import com.selbero.azimov.view.AzimovCheckBox
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A survey card containing multiple choice options with checkable tool tips
 */
internal class MultiSelectViewHolder(itemView: View) : SurveyItemViewHolder<SurveyMultiSelectQuestionViewModel>(itemView) {

    private lateinit var answer: MultiSelectQuestionAnswerViewModel

    private val questionTitle: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.survey_question_options)
    /**
     * getDimension returns a float, and toInt truncates it to whole pixels for setPadding.
     */
    private val optionPadding = itemView.context.resources.getDimension(R.dimen.survey_option_padding).toInt()

    override fun bind(item: SurveyMultiSelectQuestionViewModel): Observable<SurveyAnswer<*>> {
        answer = item.answer

        questionTitle.text = item.title
        questionTitle.setTextColor(item.titleColor)

        // Removing the old boxes means a recycled holder shows only this item's options.
        optionsGroup.removeAllViews()

        PublishRelay.create<Pair<String, Boolean>>()

        // We need to retain references to the check boxes
        // as we aren't using RxRadioGroup in order to achieve multi-select
        val buttons = ArrayList<CheckBox>()

        item.options.forEach {
            val checkBox = AzimovCheckBox(optionsGroup.context)
            checkBox.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            checkBox.gravity = Gravity.START or Gravity.CENTER
            checkBox.setPadding(0, optionPadding, 0, optionPadding)
            checkBox.setTextAppearance(R.style.SurveyOptionText)
            checkBox.text = it.text
            checkBox.setTextColor(it.textColor)
            // The listener reads this tag to find the option id, and it ignores buttons whose tag
            // is not an option view model.
            checkBox.tag = it
            // The checked state is restored before any listener is attached, because listeners are
            // attached only on subscription, so restoring it emits nothing. A null answer leaves
            // every box unchecked.
            checkBox.isChecked = answer.value?.contains(it.id) ?: false

            buttons += checkBox

            optionsGroup.addView(checkBox)
        }

        // Listeners are attached when the stream is subscribed and cleared when it is disposed.
        return CheckedChangeObservable(buttons)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val (itemOption, selected) = it
                    // A null answer value starts from an empty list. toMutableList copies the
                    // list, so the held answer's list is not changed.
                    val updatedState = answer.value?.toMutableList() ?: ArrayList()

                    when {
                        // For example, with answer [a], the event (b, true) gives [a, b] and the
                        // event (a, false) gives []. A pair that already matches, such as (a,
                        // true), leaves the list as it is but still emits a copy.
                        !updatedState.contains(itemOption) && selected -> updatedState += itemOption
                        updatedState.contains(itemOption) && !selected -> updatedState -= itemOption
                    }

                    answer.copy(value = updatedState)
                }
    }

    fun updateAnswer(item: SurveyMultiSelectQuestionViewModel) {
        answer = item.answer
    }
}
