/*
 * Binds a sponsorship view model to a banner row. A tap opens the link through LinkHandler and
 * records a click event. Glide loads the first image into a view locked to the image's ratio, and
 * the alt text appears only if that load fails. Each holder reuses one placeholder drawable and
 * one layout listener across binds, recoloring or replacing them each time. An item without images
 * hides the whole row.
 */
package app.sponsorship5

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import analytics.ads.AdBannerClickEvent
import app.analytics.AnalyticsComponent
import app.analytics2.EventTracker
import app.extensions.getAppComponent2
import com.bumptech.glide.Glide
import app.schedule.ViewIds
import app.util.AppLog
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.view.ResizableImageView
import kotlinx.coroutines.CoroutineScope
import schedule.session.list.ItemViewHolder
import sponsorship.SponsorshipViewModel
import kotlin.math.max

open class SponsorshipViewHolder(
    itemView: View,
    private val backgroundScope: CoroutineScope,
    protected open val analyticsUseCase: EventTracker = CoreModel.getInstance().getAppComponent2(AnalyticsComponent::class).analyticsTrackUseCase
) :
    ItemViewHolder<SponsorshipViewModel>(
        itemView
    ) {

    protected open val imageView: ResizableImageView = itemView.findViewById(ViewIds.iv_ad_image)
    protected open val altTextView: TextView = itemView.findViewById(ViewIds.tv_alt_text)

    /**
     * One drawable per holder, recolored with the item's colour before every load.
     */
    protected open val placeholderDrawable: ColorDrawable = ColorDrawable()

    /**
     * Null until the first failed load; kept only so that listener can be removed later.
     */
    private var altTextLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun bind(item: SponsorshipViewModel) {
        // Holders are recycled, so a linkless item must also clear any click listener left by the
        // previous item.
        if (item.link.isNullOrBlank()) {
            itemView.setOnClickListener(null)
            itemView.isClickable = false
        } else {
            itemView.isClickable = true
            itemView.setOnClickListener {
                // Safe to assert because this listener is set only when the link is not blank; it
                // uses the item captured at bind time.
                val link = item.link!!
                LinkHandler.openLink(link, itemView.context as Activity)
                analyticsUseCase.trackEvent(AdBannerClickEvent("schedule", item.link, item.altText))
            }
        }
        // Alt text starts hidden on every bind; only onLoadFailed shows it again.
        altTextView.visibility = View.GONE
        altTextView.text = item.altText
        altTextView.setTextColor(parseColorOrDefault(item.altTextColor, Color.BLACK))

        imageView.contentDescription = item.altText
        // Reset because a recycled holder may have been hidden by an earlier item without images.
        itemView.visibility = View.VISIBLE

        val image = item.images.firstOrNull()
        if (image != null) {
            placeholderDrawable.color = parseColorOrDefault(item.color, Color.TRANSPARENT)
            // Width over height: an image of 600 by 200 gives 3.0. A height of zero or less falls
            // back to 1.
            val ratio = (image.height.takeIf { it > 0 }?.let { image.width.toFloat() / it } ?: 1f)
            imageView.setFixedRatio(ratio)

            Glide.with(itemView)
                .load(item)
                .placeholder(placeholderDrawable)
                .listener(object : RequestListener<Drawable> {
                    // Limit the alt text to the number of lines that fit in the view's height
                    private fun TextView.adjustMaxLines() {
                        // Integer division of the inner height by the line height: height 100 with
                        // 10 padding on each side and line height 20 gives 4 lines. A view shorter
                        // than one line gets 0.
                        val maxLines = max((height - paddingTop - paddingBottom) / lineHeight, 0)
                        // Global layout fires often, so the text is reassigned only when the
                        // computed limit actually changes.
                        if (this.maxLines != maxLines) {
                            this.maxLines = maxLines
                            this@SponsorshipViewHolder.altTextView.text = item.altText
                        }
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Height is only known after layout, so the limit is computed then; the
                        // holder keeps one listener and replaces it on each failure.
                        altTextLayoutListener?.let {
                            altTextView.viewTreeObserver.removeOnGlobalLayoutListener(it)
                        }
                        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                            altTextView.adjustMaxLines()
                        }
                        altTextLayoutListener = layoutListener
                        altTextView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // on to the image view's target.
                        altTextView.visibility = View.VISIBLE
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Sets the ratio from bind back to 0f and hides the alt text. Returning
                        // false lets Glide put the drawable into the image view.
                        imageView.setFixedRatio(0f)
                        altTextView.visibility = View.GONE
                        return false
                    }
                })
                .into(imageView)
        } else {
            // Without an image the whole row is hidden rather than left blank.
            itemView.visibility = View.GONE
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot read. In that case the
     * text is logged verbosely and the caller's default is returned, which is black for alt text
     * and transparent for the placeholder.
     */
    protected open fun parseColorOrDefault(colorText: String, defaultColor: Int): Int {
        return try {
            Color.parseColor(colorText)
        } catch (e: IllegalArgumentException) {
            AppLog.verbose(TAG, "Unknown color for sponsorship item: $colorText")
            defaultColor
        }
    }

    companion object {
        private const val TAG = "SponsorshipViewHolder"
    }
}
