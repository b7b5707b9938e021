/*
 * Renders one recommendation cell. initViews inflates the layout and caches its child views, and
 * bindData then fills them from the bound match's data object through protected, overridable bind
 * steps. The CellSettings passed in, or fetched from the recommendation feature when omitted,
 * decide which optional parts appear. The subtype string picks thumbnail and rating behaviour by
 * its membership in the settings' subtype lists. Most bind steps set their view to VISIBLE or
 * GONE, so binding a recycled view again resets those parts. All views are lateinit, so initViews
 * must run before bindData or setOnRatingClickListener.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import recommendationsui.R
import app.util.ImageLoader
import app.util.ViewUtil
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue
import com.selbero.azimov.view.FavoriteView
import match.viewmodel.CellViewModel
import recommendations2.CellSettings
import recommendations2.RecommendationFeatureApi

// Looked up again for every view that is built without its own settings.
private val DEFAULT_CELL_SETTINGS
    get() = ProductCore.getInstance()
        .getFeature(RecommendationFeatureApi::class.java)
        .createCellSettings()

open class MatchCellView(
    context: Context,
    protected val subtype: String? = null,
    protected val config: CellSettings = DEFAULT_CELL_SETTINGS,
) : BaseMatchTile(context) {

    // Lets callers pass only a subtype. Each call asks the recommendation feature for a new
    // default settings object.
    constructor(context: Context, subtype: String?) : this(context, subtype, DEFAULT_CELL_SETTINGS)

    // Read from config once, when the view is built, not on each bind.
    protected val entityThumbnailSubtypes: List<String> = config.thumbnailSubtypes
    protected val ratingSubtypes: List<String> = config.ratingButtonSubtypes

    protected lateinit var favoriteView: FavoriteView
    protected lateinit var ivImage: ImageView
    protected lateinit var tvTime: TextView
    protected lateinit var tvTitle: TextView
    protected lateinit var tvSubtitle: TextView
    protected lateinit var tvVenue: TextView
    protected lateinit var tvPhrase: TextView
    protected lateinit var ivRating: ImageView

    // Narrows the base match to CellViewModel. A match of any other type throws ClassCastException
    // here.
    override fun getMatch(): CellViewModel = super.getMatch() as CellViewModel

    // Every lateinit view is assigned only here, so this must run before any bind or listener
    // call. Passing true for attachToRoot adds the inflated layout under this view.
    override fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.match_cell_view, this, true)
        favoriteView = findViewById(R.id.favorite_view)
        ivImage = findViewById(R.id.iv_image)
        tvTime = findViewById(R.id.tv_time)
        tvTitle = findViewById(R.id.tv_title)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        tvVenue = findViewById(R.id.tv_venue)
        tvPhrase = findViewById(R.id.tv_phrase)
        ivRating = findViewById(R.id.iv_rating)
    }

    override fun bindData(activity: Activity) {
        // A null data object throws here, before any view is touched.
        val dataObject: DataObject = match.dataObject!!
        bindFavorite(activity, dataObject)
        bindImage(activity, dataObject)
        bindTime(activity, dataObject)
        bindTitle(activity)
        bindSubtitle(activity, dataObject)
        bindVenue(activity, dataObject)
        bindPhrase(activity)
        bindRating(activity)
    }

    protected open fun bindFavorite(activity: Activity, dataObject: DataObject) {
        // When favorites are disabled, the favorite view is left as it was rather than hidden.
        if (config.isShowFavorite) {
            favoriteView.bindToItemWithSeparator(dataObject, "", activity, false)
        }
    }

    protected open fun bindPhrase(activity: Activity) {
        if (config.isShowPhrase) {
            tvPhrase.text = getMatch().cellText
            tvPhrase.visibility = VISIBLE
        } else {
            tvPhrase.visibility = GONE
        }
    }

    protected open fun bindRating(activity: Activity) {
        // A null subtype never matches, so the rating icon stays hidden.
        if (ratingSubtypes.contains(subtype)) {
            ivRating.setImageDrawable(config.placeholderDrawable)
            ivRating.visibility = VISIBLE
        } else {
            ivRating.visibility = GONE
        }
    }

    protected open fun bindImage(activity: Activity, dataObject: DataObject) {
        // Events never show a thumbnail. An EventType shows one only when the subtype is in the
        // thumbnail list, and every other data object shows one. For example, an EventType whose
        // subtype is not in the list ends up GONE.
        if (dataObject is Event ||
            (dataObject is EventType && !entityThumbnailSubtypes.contains(subtype))) {
            ivImage.visibility = GONE
        } else {
            ivImage.visibility = VISIBLE
            // The placeholder is chosen by the object's enum type and stays until the image at the
            // match's URL loads.
            val drawable = ViewUtil.getPlaceholderDrawable(Controller.getAppContext(), match.dataObject!!.enumType)
            ImageLoader.load(ivImage, match.imageUrl).placeholder(drawable).start()
        }
    }

    protected open fun bindSubtitle(activity: Activity, dataObject: DataObject) {
        val subtitle = match.subtitle()
        // A subtitle of only whitespace is treated like null and hides the view.
        if (subtitle != null && subtitle.isNotBlank()) {
            tvSubtitle.text = subtitle
            tvSubtitle.visibility = VISIBLE
        } else {
            tvSubtitle.visibility = GONE
        }
    }

    protected open fun bindTime(activity: Activity, dataObject: DataObject) {
        if (dataObject is Event && config.isShowTime) {
            tvTime.text = Event.formatDateTimeWithZone(
                dataObject.startDate, dataObject.endDate, dataObject.timeDisplay
            )
            tvTime.visibility = VISIBLE
        } else {
            tvTime.visibility = GONE
        }
    }

    protected open fun bindTitle(activity: Activity) {
        tvTitle.text = match.getTitle()
    }

    protected open fun bindVenue(activity: Activity, dataObject: DataObject) {
        if (dataObject is Event && config.isShowVenue) {
            // A venue id of -1 skips the Venue lookup and hides the venue line.
            if (dataObject.venueId != -1L) {
                val venue = Venue(dataObject.venueId)
                val name = venue.name()
                if (name != null && name.isNotBlank()) {
                    tvVenue.text = name
                    tvVenue.visibility = VISIBLE
                } else {
                    tvVenue.visibility = GONE
                }
            } else {
                tvVenue.visibility = GONE
            }
        } else {
            tvVenue.visibility = GONE
        }
    }

    override fun setOnRatingClickListener(listener: OnRatingClickListener?) {
        // A null listener still installs a click handler, which then does nothing. A non-null
        // listener receives this cell.
        ivRating.setOnClickListener {
            listener?.onRatingClick(this)
        }
    }
}
