/*
 * Shows a meeting row with a single image in the secondary slot. It lets the base list item fill
 * the row, hides the primary image, then loads a drawable by resource name. The name comes from
 * the meeting's topRightImage, which the parser fills from the API picture field, and falls back
 * to the configured default name.
 */
package proxy

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pritelor.proxy.ProxyResourceIds
import com.selbero.azimov.model.Meeting as MeetingObject
import com.selbero.azimov.model.ThemeResources
import config.FavoritesConfig
import app.events.EventListItem

/**
 * Hides the primary image and shows the meeting's image (or the configured default) in the secondary image view.
 */
open class MeetingViewBuilder(private val meeting: MeetingObject, activity: FragmentActivity)
    : EventListItem(meeting, activity) {

    private val config = FavoritesConfig()

    override fun decorate(convertView: View?): View {
        // The base class fills or recycles the row first. Both branches below then set the
        // secondary image's visibility, so a recycled row never keeps the state of the meeting it
        // showed before.
        val view = super.decorate(convertView)
        val primaryImage = view.findViewById<ImageView>(ProxyResourceIds.primaryResId)
        primaryImage.visibility = View.GONE
        val imageView = view.findViewById<ImageView>(ProxyResourceIds.secondaryResId)
        // If topRightImage is null, the default name from FavoritesConfig is used instead.
        val resourceName = meeting.topRightImage ?: config.defaultImageResName()
        // An empty name, from either source, hides the image.
        if (imageView != null && resourceName.isNotEmpty()) {
            imageView.visibility = View.VISIBLE
            imageView.setImageDrawable(ThemeResources.getDrawable(resourceName, true))
        } else {
            // The secondary view may be absent from the layout, hence the safe call.
            imageView?.visibility = View.GONE
        }
        return view
    }
}
