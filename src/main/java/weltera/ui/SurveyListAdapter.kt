/*
 * Shows web surveys in a RecyclerView, one title row per survey, and reports taps to an optional
 * SurveyClickListener. setSurveys replaces the whole list and redraws it. Each view holder is
 * styled once from theme resources when it is created, and bind stores the row's position in the
 * item view's tag. A single click listener, shared by all rows, reads that tag back to find the
 * tapped survey in the current list.
 */
package weltera.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selbero.azimov.model.ResourceHelper
import com.selbero.azimov.model.ThemeResources
import app.res2.DrawableRes
import app.res2.LayoutRes
import res.ColorRes
import weltera.R

class SurveyListAdapter(private var listener: SurveyClickListener?) : RecyclerView.Adapter<SurveyListAdapter.SurveyViewHolder>() {

    private var surveys : List<WelteRaViewModel.WelteRaLoaded.WebSurvey> = emptyList()

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        holder.bind(position, surveys[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
        return SurveyViewHolder(
            parent.context,
            LayoutInflater.from(parent.context).inflate(LayoutRes.itemSurvey, parent, false),
            onClickListener
        )
    }

    fun setSurveys(surveys: List<WelteRaViewModel.WelteRaLoaded.WebSurvey>) {
        this.surveys = surveys
        // Every row is redrawn, because no difference is computed between the old and new lists.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return surveys.size
    }

    /**
     * Depends on bind having set the tag to the row's position; the index is looked up in the list
     * that is current at click time.
     */
    private val onClickListener = View.OnClickListener { view: View ->
        val adapterPosition = view.tag as Int
        // Clicks are ignored when the adapter was given no listener.
        listener?.onSurveyClick(surveys[adapterPosition])
    }

    interface SurveyClickListener {
        fun onSurveyClick(survey : WelteRaViewModel.WelteRaLoaded.WebSurvey)
    }

    class SurveyViewHolder(
        context: Context,
        itemView: View,
        onClickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(itemView) {

        private val titleView : TextView

        init {
            titleView = itemView.findViewById(R.id.titleView) as TextView

            // set item background
            val background = itemView.findViewById<RelativeLayout>(R.id.itemLayout)
            // The background, title colour and divider colour are each applied only when both the
            // view and the resolved resource are non-null; otherwise the layout's own styling
            // stays.
            if (background != null) {
                val drawable = ThemeResources.getDrawableById(context, DrawableRes.itemBackground)
                if (drawable != null) {
                    ResourceHelper.setBackground(background, drawable)
                }
            }

            // set title color
            val labelColor = ThemeResources.ColorBuilder.create(context).withDefaultRes(ColorRes.surveyTitle).color
            if (labelColor != null) {
                titleView.setTextColor(labelColor)
            }

            // set divider color
            val divider = itemView.findViewById<View>(R.id.itemDivider)
            if (divider != null) {
                val backgroundColor = ThemeResources.ColorBuilder.create(context).withDefaultRes(ColorRes.surveyBackground).color
                if (backgroundColor != null) {
                    divider.setBackgroundColor(backgroundColor)
                }
            }

            itemView.setOnClickListener(onClickListener)
        }

        fun bind(position: Int, survey: WelteRaViewModel.WelteRaLoaded.WebSurvey) {
            // Reset on every bind, because holders are recycled for different positions.
            itemView.tag = position
            titleView.text = survey.title
        }
    }

}
