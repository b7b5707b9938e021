/*
 * Shows venues in a RecyclerView, with an optional current-location row first that shows how many
 * venues match. The data list holds every venue and is replaced by setData under a lock.
 * VenueFilter copies that list under the same lock, keeps the venues that match the search term
 * and publishes them into filteredData. Only filteredData drives the row count, binding and click
 * positions. Row clicks and new match counts go to listener. Venue rows appear only after the
 * filter has run once, because filteredData starts empty and setData does not refill it.
 */
package app.lanrania

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selbero.azimov.model.ThemeResources
import app.lanbemex.LanbeMexSettings
import com.selbero.azimov.R
import app.util.ImageLoader
import venue.data.VenueItem

/**
 * Venue selector list with an optional current-location header row,
 * filterable by venue name or subtitle.
 */
class VenueAdapter(
    private val context: Context,
    private val data: MutableList<VenueItem>,
    private val showHeader: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

  /**
   * Filled only by VenueFilter.publishResults. With the header shown, adapter position p maps to
   * filteredData[p - 1].
   */
  private var filteredData: MutableList<VenueItem> = mutableListOf()
  private val labelProvider = LanbeMexSettings()

  interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
    fun onCountChanged(count: Int)
  }

  var listener: ItemClickListener? = null
  /**
   * Built on the first getFilter call, so every search reuses one VenueFilter bound to this
   * adapter.
   */
  private val filterLazy = lazy { VenueFilter(this) }

  override fun getFilter(): Filter = this.filterLazy.value

  // The header row, when shown, shifts item positions by one.
  fun getItem(position: Int): VenueItem =
      filteredData[position - if (showHeader) 1 else 0]

  /**
   * Returns early when the new list equals the current one element by element. The lock is the one
   * VenueFilter takes while copying data, so a copy never sees a half-cleared list. Only data
   * changes here, so the filter must run again to change what is shown.
   */
  fun setData(data: List<VenueItem>) {
    if (this.data != data) {
      synchronized(this.data) {
        this.data.clear()
        this.data.addAll(data)
      }
      this.notifyDataSetChanged()
    }
  }

  override fun getItemCount(): Int {
    // With 5 matches and the header, there are 6 rows. With no matches, the header row still
    // shows, with a count of zero.
    return filteredData.size + if (showHeader) 1 else 0
  }

  /**
   * Type 0 is the header and occurs only at position 0 when showHeader is set. Every other row is
   * type 1, and these are the only two types onCreateViewHolder accepts.
   */
  override fun getItemViewType(position: Int): Int {
    if (showHeader && position == 0) {
      return 0
    }
    return 1
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is VenueViewHolder -> {
        // With the header shown, position 3 binds filteredData[2].
        val item = getItem(position)
        holder.titleView.text = item.name
        holder.subtitleView.text = item.subtitle
        ImageLoader.ImageRequest
            .forUriString(holder.iconView, item.imageUrl)
            .setPlaceholderRes(R.drawable.lanbemex_venue_placeholder)
            .load()
      }
      is CurrentLocationViewHolder -> {
        holder.titleView.text = labelProvider.currentLocationTitle
        // Both the plural form and the number shown come from the filtered count, not the full
        // data list.
        holder.countView.text =
            context.resources.getQuantityString(R.plurals.lanbemex_venue_select_item_count, filteredData.size, filteredData.size)
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
      RecyclerView.ViewHolder {
    return when (viewType) {
      0 -> {
        val v = LayoutInflater.from(context).inflate(R.layout.lanbemex_venue_select_current_location_item, parent, false)
        CurrentLocationViewHolder(v)
      }
      1 -> {
        val v = LayoutInflater.from(context).inflate(R.layout.lanbemex_venue_select_item, parent, false)
        VenueViewHolder(v)
      }
      else -> throw IllegalStateException("Unknown viewType")
    }
  }

  inner class VenueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById<TextView>(R.id.tv_title)!!
    val subtitleView: TextView = view.findViewById<TextView>(R.id.tv_subtitle)!!
    val iconView: ImageView = view.findViewById<ImageView>(R.id.iv_icon)!!

    init {
      titleView.setTextColor(
        ThemeResources
          .getColorRes(context, R.color.lanbemex_venue_select_title_text))
      titleView.textSize = ThemeResources.getDimenRes(
        "lanbemex_venue_select_title_text_size", R.dimen.lanbemex_venue_select_title_text_size)

      subtitleView.setTextColor(
        ThemeResources
          .getColorRes(context, R.color.lanbemex_venue_select_subtitle_text))
      subtitleView.textSize = ThemeResources.getDimenRes(
        "lanbemex_venue_select_subtitle_text_size", R.dimen.lanbemex_venue_select_subtitle_text_size)

      // adapterPosition is read when the click happens and includes the header offset, so getItem,
      // not filteredData, maps it to a venue.
      view.setOnClickListener { listener?.onItemClick(view, adapterPosition)}
    }
  }

  inner class CurrentLocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById<TextView>(R.id.tv_title)!!
    val countView: TextView = view.findViewById<TextView>(R.id.tv_count)!!
    private val locationRow: RelativeLayout = view.findViewById<RelativeLayout>(R.id.rl_current_location)!!

    init {
      titleView.setTextColor(
        ThemeResources
          .getColorRes(context, R.color.lanbemex_venue_select_current_loc_text))
      titleView.textSize = ThemeResources.getDimenRes(
        "lanbemex_venue_select_current_loc_text_size", R.dimen.lanbemex_venue_select_current_loc_text_size)

      countView.setTextColor(
        ThemeResources
          .getColorRes(context, R.color.lanbemex_venue_select_item_count_text))
      countView.textSize = ThemeResources.getDimenRes(
        "lanbemex_venue_select_item_count_text_size", R.dimen.lanbemex_venue_select_item_count_text_size)

      // A tap on the header row reports its adapter position, 0, through the same onItemClick that
      // venue rows use.
      locationRow.setOnClickListener { listener?.onItemClick(view, adapterPosition)}
    }
  }

  private class VenueFilter(private val adapter: VenueAdapter) : Filter() {
    /**
     * Works on a snapshot of data taken under the lock that setData uses. An empty term keeps
     * every venue. Otherwise a venue is kept when its name or subtitle contains the term, ignoring
     * case. For example, "pa" keeps "Park Hall" but drops "Museum" with subtitle "Old Town".
     */
    override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
      val term = constraint.toString()
      val filtered: MutableList<VenueItem> = mutableListOf()
      val source = synchronized(adapter.data) { adapter.data.toList() }
      if (term.isEmpty()) {
        filtered.addAll(source)
      } else {
        for (item in source) {
          if (item.name.lowercase().contains(term.lowercase())
              || item.subtitle.lowercase().contains(term.lowercase())) {
            filtered.add(item)
          }
        }
      }

      val results = FilterResults()
      results.values = filtered
      return results
    }

    /**
     * Replaces filteredData and then refreshes the list. The listener hears the new match count
     * only after notifyDataSetChanged.
     */
    override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
      adapter.filteredData.clear()
      // Only the VenueItem entries of the result are kept. performFiltering always stores a list
      // of VenueItem here.
      adapter.filteredData.addAll((results.values as List<*>).filterIsInstance<VenueItem>())
      adapter.notifyDataSetChanged()
      adapter.listener?.onCountChanged(adapter.filteredData.size)
    }
  }

  companion object
}
