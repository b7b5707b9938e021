/*
 * Binds a survey title, setting its text and resolving the title color through the theme resources
 * on each bindTitle call.
 */
package app.survey5

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.consts.R
import app.survey.viewmodel.SurveyTitle
import com.selbero.azimov.model.ThemeResources

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById<View>(R.id.survey_title) as TextView

    fun bindTitle(item: SurveyTitle) {
        titleView.text = item.title
        titleView.setTextColor(ThemeResources.getColorRes(itemView.context, R.color.survey_title))
    }

}
