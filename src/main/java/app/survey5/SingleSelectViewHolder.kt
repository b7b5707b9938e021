/*
 * Renders a single-choice question as radio buttons in a group that is rebuilt on every bind. The
 * option matching the current answer is pre-checked. Later selection changes become answer copies
 * that carry the chosen option id. Emissions do not update the answer field; updateAnswer replaces
 * it, and each later emission copies whichever answer is current.
 */
package app.survey5

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.survey.viewmodel.SingleSelectQuestion
import app.survey.viewmodel.SingleSelectQuestionAnswerViewModel
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveyItemOptionViewModel
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.selbero.azimov.view.AzimovRadioButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A survey card containing single-choice options with tool tips
 */
internal class SingleSelectViewHolder(itemView: View) : SurveyItemViewHolder<SingleSelectQuestion>(itemView) {

    private lateinit var answer: SingleSelectQuestionAnswerViewModel

    private val questionTitle: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.survey_question_options)
    private val optionPadding = itemView.context.resources.getDimension(R.dimen.survey_option_padding).toInt()

    override fun bind(item: SingleSelectQuestion): Observable<SurveyAnswer<*>> {
        answer = item.answer

        questionTitle.text = item.title
        questionTitle.setTextColor(item.titleColor)

        optionsGroup.removeAllViews()

        // If several options share the answered id, only the last matching button is kept.
        var toCheck: RadioButton? = null

        item.options.forEach {
            val radioButton = AzimovRadioButton(optionsGroup.context)
            radioButton.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            radioButton.gravity = Gravity.START or Gravity.CENTER
            radioButton.setPadding(0, optionPadding, 0, optionPadding)
            radioButton.setTextAppearance(R.style.SurveyOptionText)
            radioButton.text = it.text
            radioButton.setTextColor(it.textColor)
            radioButton.tag = it

            if (it.id == answer.value) {
                toCheck = radioButton
            }
            optionsGroup.addView(radioButton)
        }

        // Clear the check, then check the option matching the current answer
        optionsGroup.clearCheck()
        // A child added to the group reports its check to the group. With no matching option,
        // nothing stays checked.
        toCheck?.isChecked = true

        // skipInitialValue drops the check id that is emitted on subscribe, so the restored
        // selection is not reported as a new answer.
        return optionsGroup.checkedChanges()
                .skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // The event is a view id. When the check is cleared, no view matches and the
                    // tag is null; the same happens with any non-option tag. In both cases flatMap
                    // emits nothing.
                    val responseId = optionsGroup.findViewById<View>(it)?.tag

                    if (responseId is SurveyItemOptionViewModel) {
                        // This copies the held answer with the tapped option's id. The answer
                        // field itself is left unchanged.
                        Observable.just(answer.copy(value = responseId.id))

                    } else {
                        Observable.empty()
                    }
                }
    }

    fun updateAnswer(item: SingleSelectQuestion) {
        answer = item.answer
    }
}
