package app.survey5

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveyQuestion
import io.reactivex.Observable

/**
 * Base class for a survey item view-holder
 */
abstract class SurveyItemViewHolder<T : SurveyQuestion<*, *>>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Bind this viewHolder to an item in the list and provide a stream of responses
     */
    abstract fun bind(item: T) : Observable<SurveyAnswer<*>>
}
