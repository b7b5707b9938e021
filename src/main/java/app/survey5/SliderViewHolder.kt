/*
 * Binds a rating question to a discrete seek bar with min and max labels and colors, and restores
 * the current value. The slider position is then streamed as answer copies. The first emission is
 * the restored position, and later drags are debounced. The answer field is read when each value
 * is mapped, so updateAnswer changes the base answer for later emissions.
 */
package app.survey5

import android.view.View
import android.widget.TextView
import app.survey.viewmodel.RatingQuestion
import app.survey.viewmodel.RatingQuestionAnswerViewModel
import app.survey.viewmodel.SurveyAnswer
import com.pritelor.library.feature.surveys.view.widget.SeekBarProgressObservable
import com.pritelor.library.feature.surveys.view.widget.DiscreteSeekBarWithTicks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * A survey card containing a discrete slider with ticks
 */
internal class SliderViewHolder(itemView: View) : SurveyItemViewHolder<RatingQuestion>(itemView) {

    private lateinit var answer: RatingQuestionAnswerViewModel

    private val questionTitle: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val slider: DiscreteSeekBarWithTicks = itemView.findViewById(R.id.sb_survey_slider)
    private val startLabel: TextView = itemView.findViewById(R.id.tv_survey_slider_min_label)
    private val endLabel: TextView = itemView.findViewById(R.id.tv_survey_slider_max_label)

    override fun bind(item: RatingQuestion): Observable<SurveyAnswer<*>> {
        answer = item.answer

        questionTitle.text = item.title
        questionTitle.setTextColor(item.titleColor)

        slider.max = item.maxValue
        slider.min = item.minValue
        slider.setIndicatorColor(item.indicatorColor)
        slider.setScrubberColor(item.trackColor)

        startLabel.text = item.minText
        endLabel.text = item.maxText

        startLabel.setTextColor(item.minTextColor)
        endLabel.setTextColor(item.maxTextColor)

        // Fallback order is the stored answer, then the question default, then the minimum. For
        // example, with no answer, a null default and a minimum of 1, the value is 1.
        val currentValue = answer.value ?: item.defaultValue ?: item.minValue

        // Set a neighbouring value first, so that setting the current value below
        // is always a change of progress.

        if (currentValue == item.minValue) {
            // For example, with a range of 1 to 5 and a current value of 1, progress goes to 2
            // first and then back to 1. With 5, it goes to 4 and then to 5.
            slider.progress = currentValue + 1
        } else if (currentValue == item.maxValue) {
            slider.progress = currentValue - 1
        }

        slider.progress = currentValue

        // startWith puts the current progress ahead of slider events, so a subscriber gets the
        // restored value at once. The debounce only lets a position through after 400 ms with no
        // further change, so a drag through 2, 3 and 4 yields only 4.
        return SeekBarProgressObservable(slider)
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(400, TimeUnit.MILLISECONDS)
                .startWith(slider.progress)
                .map { answer.copy(value = it) }

    }

    /**
     * This replaces the answer that later slider values are copied from.
     */
    fun updateAnswer(item: RatingQuestion) {
        answer = item.answer
    }
}
