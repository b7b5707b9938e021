/*
 * Displays the details of one map venue and offers favorite, navigation and info actions. `bind`
 * must run first: it inflates the layout, stores `config` and themes the link and info rows once.
 * `bindVenue` then fills the name and the optional description and code, binds the favorite button
 * when a venue model exists, and wires the navigation and info buttons. Those buttons are wired
 * only when `config` enables them. Their taps reach callers as a `Venue` built from the venue's
 * serial, pushed on `navObservable` or `infoObservable`.
 */
package com.pritelor.lanbemex.view.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import res.ColorRes
import app.lanbemex.LanbeMexConfig
import app.lanbemex.DimenRes
import app.lanbemex.IdRes
import app.res2.LayoutRes
import app.map.model.VenueViewModel
import com.selbero.azimov.model.ThemeResources
import com.selbero.azimov.model.Venue
import com.selbero.azimov.view.FavoriteView
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class VenueInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var config: LanbeMexConfig

    private val infoSubject = PublishSubject.create<Venue>()
    private val navSubject = PublishSubject.create<Venue>()

    val infoObservable: Observable<Venue> get() = infoSubject
    val navObservable: Observable<Venue> get() = navSubject

    /**
     * Call once only, because each call inflates another copy of the layout into this view.
     */
    fun bind(config: LanbeMexConfig) {
        this.config = config
        LayoutInflater.from(context).inflate(LayoutRes.venue_info_view, this, true)

        val linkIcon = findViewById<ImageView>(IdRes.img_link)!!
        linkIcon.setColorFilter(ThemeResources.getColorRes(context, ColorRes.venue_info_button_icon))

        val linkText = findViewById<TextView>(IdRes.txt_link)!!
        linkText.setTextColor(ThemeResources.getColorRes(context, ColorRes.venue_info_button_text))
        // The link label and the info label use the same key and default dimension, so both get
        // the same text size.
        linkText.textSize = ThemeResources.getDimenRes(
                "lanbemex_info_view_button_text_size",
                DimenRes.venue_info_button_text_size
        )

        val infoIcon = findViewById<ImageView>(IdRes.img_info)!!
        infoIcon.setColorFilter(ThemeResources.getColorRes(context, ColorRes.venue_info_button_icon))

        val infoText = findViewById<TextView>(IdRes.txt_info)!!
        infoText.setTextColor(ThemeResources.getColorRes(context, ColorRes.venue_info_button_text))
        infoText.textSize = ThemeResources.getDimenRes(
                "lanbemex_info_view_button_text_size",
                DimenRes.venue_info_button_text_size
        )
    }

    /**
     * Every view is looked up by id, so `bind` must already have inflated the layout, or the `!!`
     * lookups throw.
     */
    fun bindVenue(mapVenue: VenueViewModel, activity: Activity) {
        // bind venue name
        val name: TextView = findViewById<TextView>(IdRes.txt_name)!!
        name.text = mapVenue.name
        name.setTextColor(ThemeResources.getColorRes(context, ColorRes.venue_info_name_text))

        // bind description if available
        val description: TextView = findViewById<TextView>(IdRes.txt_description)!!
        description.setTextColor(ThemeResources.getColorRes(context, ColorRes.venue_info_detail_text))
        val desc = mapVenue.description
        // The description shows only when it is non-null and non-empty; otherwise it is removed
        // from the layout with `GONE`, so it takes no space.
        if (!desc.isNullOrEmpty()) {
            description.text = desc
            description.visibility = View.VISIBLE
        } else {
            description.visibility = View.GONE
        }

        // bind venue code if available
        val code: TextView = findViewById<TextView>(IdRes.txt_code)!!
        code.setTextColor(ThemeResources.getColorRes(context, ColorRes.venue_info_detail_text))
        val venueCode = mapVenue.code
        // The venue code follows the same rule: null or empty hides it with `GONE`.
        if (!venueCode.isNullOrEmpty()) {
            code.text = venueCode
            code.visibility = View.VISIBLE
        } else {
            code.visibility = View.GONE
        }

        // bind favorite button
        val buttonFavorite: FavoriteView = findViewById<FavoriteView>(IdRes.btn_favorite)!!
        val venueModel = mapVenue.venueModel
        // Without a venue model there is nothing to mark as favorite, so the button is hidden.
        if (venueModel != null) {
            buttonFavorite.bindToItemWithSeparator(venueModel, "btn_favorite", activity, false)
            buttonFavorite.visibility = View.VISIBLE
        } else {
            buttonFavorite.visibility = View.GONE
        }

        // bind navigation button
        val buttonNav: RelativeLayout = findViewById<RelativeLayout>(IdRes.btn_nav)!!
        val navSeparator: View = findViewById<View>(IdRes.nav_separator)!!
        navSeparator.setBackgroundColor(ThemeResources.getColorRes(context, ColorRes.venue_info_separator))
        // The navigation button and its separator appear only when isNavigationEnabled is set.
        if (config.isNavigationEnabled) {
            buttonNav.setOnClickListener {
                // Emits only the serial, wrapped in a new `Venue`, not the view model.
                navSubject.onNext(Venue(mapVenue.serial))
            }
        } else {
            buttonNav.visibility = View.GONE
            navSeparator.visibility = View.GONE
        }

        // bind info button
        val buttonInfo: RelativeLayout = findViewById<RelativeLayout>(IdRes.btn_info)!!
        val infoSeparator: View = findViewById<View>(IdRes.info_separator)!!
        infoSeparator.setBackgroundColor(ThemeResources.getColorRes(context, ColorRes.venue_info_separator))
        // The info button and its separator are shown and hidden together, in the same way as the
        // navigation pair above.
        if (config.isInfoEnabled) {
            buttonInfo.setOnClickListener {
                infoSubject.onNext(Venue(mapVenue.serial))
            }
        } else {
            buttonInfo.visibility = View.GONE
            infoSeparator.visibility = View.GONE
        }
    }

}
