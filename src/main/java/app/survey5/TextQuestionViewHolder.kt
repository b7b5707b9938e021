/*
 * Shows a free-text survey question whose input is prefilled from the stored answer. bind returns
 * a stream of answer copies holding the typed text, debounced by 400 ms so only text left after a
 * pause is emitted. updateAnswer swaps the answer those copies are built from.
 */
package app.survey5

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.consts.R
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.TextAnswer
import app.survey.viewmodel.TextQuestion
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class TextQuestionViewHolder(itemView: View) : SurveyItemViewHolder<TextQuestion>(itemView) {
    private val questionTitle: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val answerInput: EditText = itemView.findViewById(R.id.et_survey_question_item)
    private lateinit var answer: TextAnswer

    override fun bind(item: TextQuestion): Observable<SurveyAnswer<*>> {
        answer = item.answer
        questionTitle.text = item.title
        questionTitle.setTextColor(item.titleColor)
        answerInput.setText(item.answer.value)
        answerInput.setSelected(false)

        val addChanges = answerInput.textChanges()

        // skipInitialValue drops the text emitted on subscription, which is the prefilled value
        // itself. debounce emits on RxJava's computation scheduler, so the map runs off the main
        // thread.
        return addChanges.skipInitialValue()
            .subscribeOn(AndroidSchedulers.mainThread())
            .debounce(400, TimeUnit.MILLISECONDS)
            .map { answer.copy(value = it.toString()) }
    }

    fun updateAnswer(item: TextQuestion) {
        this.answer = item.answer
    }
}
