/*
 * Builds the contents of a map marker's info window from one layout inflated up front and rebound
 * for each marker. bindMarker parses the marker's key and fills the image, title and subtitle
 * differently for venue markers and user pins. For a venue whose image is not yet in the file
 * cache, the load's completion shows the window again, at most once in a row per URL, so the
 * loaded image appears.
 */
package adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selbero.azimov.R
import com.selbero.azimov.Controller
import com.selbero.azimov.model.MarkerObject
import com.selbero.azimov.model.Venue
import mapview.MapController
import maps.MapMarker
import app.ui.map.MapUtils
import app.util.FileCache
import app.util.ImageLoader
import app.util.ViewUtil

class MarkerInfoAdapter(group: ViewGroup) : MapController.InfoAdapter {

    /**
     * Last image URL that triggered a redraw; keeps the rebind that the redraw causes from
     * requesting yet another redraw.
     */
    private var redrawnUrl: String? = null

    private var context: Context = Controller.getAppContext()

    // Inflates once and reuse
    private var infoView: View = LayoutInflater.from(context).inflate(R.layout.marker_info, group, false)

    /**
     * Because one view serves every marker, each branch sets the subtitle's visibility explicitly
     * instead of relying on the layout default.
     */
    private fun bindMarker(marker: MapMarker, view: View?) {

        val image = view?.findViewById<ImageView>(R.id.marker_info_image)
        val title = view?.findViewById<TextView>(R.id.marker_info_title)
        val subtitle = view?.findViewById<TextView>(R.id.marker_info_subtitle)

        val forgedMarker = MapUtils.parsePinKey(marker)

        forgedMarker?.let {
            if (it.markerType == MarkerObject.MarkerType.VENUE) {
                val venue = Venue(it.markerSerial)
                // Uses primary text as image (uri string)
                val imageUrl = venue.primaryText

                if (!imageUrl.isNullOrEmpty()) {
                    // An uncached image arrives after the window is drawn with the placeholder.
                    // Showing the window again after the first load redraws it with the image, and
                    // this happens only once per image.
                    if (!FileCache.getInstance().hasFile(imageUrl)) {
                        ImageLoader
                            .from(image!!, imageUrl)
                            .placeholder(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.VENUE))
                            .onComplete {
                                // after an image's first load, show the marker's info window again
                                if (redrawnUrl != imageUrl) {
                                    // Recorded before showing the window so a rebind triggered by
                                    // the redraw finds the URL already handled.
                                    redrawnUrl = imageUrl
                                    marker.showInfoWindow()
                                }
                            }
                            .load()
                    } else {
                        // Cached images load with no placeholder or completion callback, so no
                        // redraw is requested.
                        ImageLoader
                            .from(image!!, imageUrl)
                            .load()
                    }
                } else {
                    // With no URL, the venue placeholder is shown directly.
                    image?.setImageDrawable(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.VENUE))
                }

                title?.setText(marker.title)

                // Example: 3 events select the plural string for 3 with 3 filled in, replacing the
                // venue subtitle; 0 events fall back to the subtitle, or hide the line if it is
                // empty.
                val eventCount = venue.countEvents(true)

                if (eventCount > 0) {
                    val countText= context.resources.getQuantityString(R.plurals.venue_event_count, eventCount, eventCount)
                    subtitle?.setVisibility(TextView.VISIBLE)
                    subtitle?.setText(countText)
                } else {
                    val subtitleText = venue.subtitle

                    if (!TextUtils.isEmpty(subtitleText)) {
                        subtitle?.setVisibility(TextView.VISIBLE)
                        subtitle?.setText(subtitleText)
                    } else {
                        subtitle?.setVisibility(TextView.GONE)
                    }
                }

            } else if (it.markerType == MarkerObject.MarkerType.USER_PIN) {
                // User pins get a fixed drawable and no subtitle.
                image?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.user_pin))
                title?.setText(marker.title)
                subtitle?.setVisibility(TextView.GONE)
            }
        }

    }

    /**
     * Supplies no custom window; this adapter provides contents only through infoContents.
     */
    override fun infoWindow(marker: MapMarker?): View? {
        return null
    }

    /**
     * Returns the same view instance each time, rebound for this marker.
     */
    override fun infoContents(marker: MapMarker): View {
        bindMarker(marker, infoView)
        return infoView
    }

}
