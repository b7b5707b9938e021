/*
 * Shows a single-choice survey question as a radio group that is rebuilt on each bind. bind
 * creates one button per option, tags each button with its option model, and checks the button
 * whose id equals the stored answer value. It returns a stream that turns later check changes into
 * a copy of the stored answer carrying the picked option id. updateAnswer swaps the stored answer,
 * so later emissions copy the newer one.
 */
package app.survey5

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.consts.R
import app.consts.ThemeIds
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveyItemOptionViewModel
import app.survey.viewmodel.TrueFalseAnswer
import app.survey.viewmodel.TrueFalseQuestion
import com.selbero.azimov.view.CustomRadioButton
import com.jakewharton.rxbinding3.widget.checkedChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

internal class OptionsQuestionViewHolder(itemView: View) : SurveyItemViewHolder<TrueFalseQuestion>(itemView) {
    private val questionTitle: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.survey_question_options)
    /**
     * Set by bind before the returned stream can emit, since the stream's map reads it.
     */
    private lateinit var answer: TrueFalseAnswer

    /**
     * The dimension is truncated to whole pixels and used for both top and bottom padding.
     */
    private val optionPadding: Int = itemView.context.resources
        .getDimension(R.dimen.survey_item_option_padding)
        .toInt()


    override fun bind(item: TrueFalseQuestion): Observable<SurveyAnswer<*>> {
        answer = item.answer
        questionTitle.text = item.title
        questionTitle.setTextColor(item.titleColor)

        // update options
        optionsGroup.removeAllViews()

        var checkedButton: RadioButton? = null
        for (option in item.options) {
            val button: RadioButton = CustomRadioButton(optionsGroup.context)
            button.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            button.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            button.setPadding(0, optionPadding, 0, optionPadding)
            button.setTextAppearance(ThemeIds.themeRes)
            button.text = option.text
            button.setTextColor(option.textColor)
            // The tag lets the check stream map a checked view back to its option.
            button.tag = option

            // If several options share the answer's id, the last matching button is the one
            // checked.
            if (option.id == answer.value) {
                checkedButton = button
            }

            optionsGroup.addView(button)
        }

        // mark the current answer as checked
        optionsGroup.clearCheck()
        if (checkedButton != null) {
            checkedButton.setChecked(true)
        }

        // skipInitialValue drops the id emitted on subscription, so restoring the saved answer is
        // not reported back. After clearCheck the id is -1, the lookup finds no view, and nothing
        // is emitted.
        return optionsGroup
            .checkedChanges()
            .skipInitialValue()
            .subscribeOn(AndroidSchedulers.mainThread())
            .flatMap { it: Int ->
                val id = optionsGroup.findViewById<View>(it)?.tag
                // Checked views whose tag is not an option model produce no answer.
                if (id is SurveyItemOptionViewModel) {
                    return@flatMap Observable.just<SurveyAnswer<*>>(answer.copy(value = id.id))
                }
                Observable.empty()
            }
    }

    fun updateAnswer(item: TrueFalseQuestion) {
        this.answer = item.answer
    }
}
