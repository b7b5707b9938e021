/*
 * Shows a survey submit button titled from a SurveySubmit and turns its clicks into a stream of
 * that item, observed on the main thread.
 */
package app.survey5

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.survey.viewmodel.SurveySubmit
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private lateinit var item: SurveySubmit
    private val button : Button = itemView.findViewById(R.id.btn_survey_submit)

    fun bind(viewModel: SurveySubmit): Observable<SurveySubmit> {
        // The item is stored in a field rather than captured, so clicks map to whichever item was
        // bound last, including clicks on streams returned by earlier binds.
        item = viewModel

        button.text = viewModel.title

        return button.clicks()
                .map<SurveySubmit> { item }
                .observeOn(AndroidSchedulers.mainThread())
    }
}
