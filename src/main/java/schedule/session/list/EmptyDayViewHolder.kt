/*
 * Row holder for a schedule day with no sessions. It writes the bound item's title and subtitle
 * into two text views that are looked up once, at construction.
 */
package schedule.session.list

import android.view.View
import android.widget.TextView
import app.schedule.ViewIds
import schedule.ScheduleTitledItem

open class EmptyDayViewHolder(itemView : View) : ItemViewHolder<ScheduleTitledItem>(itemView) {

  protected open val titleView : TextView = itemView.findViewById(ViewIds.tv_empty_day_title)
  protected open val subtitleView : TextView = itemView.findViewById(ViewIds.tv_empty_day_subtitle)

  override fun bind(item : ScheduleTitledItem) {
    titleView.text = item.title
    subtitleView.text = item.subtitle
  }
}
