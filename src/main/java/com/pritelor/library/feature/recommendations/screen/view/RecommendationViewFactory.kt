/*
 * Builds the header row for a list of object types and adds it to the given parent. If the first
 * type's subtype has a header view model from the HeaderProvider, it makes a themed banner row
 * with the model's title and loaded image. Otherwise it makes a hint row with the provider's
 * instructions title, which opens tag selection or the profile when tapped. Each inflate method
 * returns the row it added, or null when it added nothing, and subclasses may override createView
 * or either inflate method.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.events.Nav
import app.recommendations.ColorIds
import app.recommendations.LayoutIds
import app.recommendations.Venue2
import app.recommendations.ViewIds
import app.sync.AttendeeApi
import app.util.ImageLoader.ImageRequest
import app.util.ReplaceInfoUtil
import com.selbero.azimov.model.ThemeResources
import match.viewmodel.BannerHeaderViewModel
import recommendations.ObjectTypeDTO as ObjectTypeDto
import recommendations2.HeaderProvider

open class RecommendationViewFactory(protected val config: HeaderProvider) {

    /**
     * Only a failed image load (false) centers the title; true or null leaves the layout's
     * gravity.
     */
    private fun applyTitleGravity(tvTitle: TextView, loaded: Boolean?) {
        if (loaded == false) {
            tvTitle.gravity = Gravity.CENTER
        }
    }

    private fun openTagsOrProfile(view: View?) {
        val api = AttendeeApi.getInstance()
        val attendee = api.attendee
        var nav: Nav? = null
        // Tag selection needs both a sync token and a known attendee, whose serial is passed as a
        // string; otherwise the user is sent to /my_profile.
        if (api.hasSyncToken() && attendee != null) {
            nav = Nav("/tags_selection")
            nav.serial = attendee.serial.toString()
        } else {
            nav = Nav("/my_profile")
        }

        ReplaceInfoUtil.post(nav)
    }

    protected open fun inflateViewModelRow(key: String?,
                                      objectTypeDTO: List<ObjectTypeDto>,
                                      parent: ViewGroup,
                                      viewModel: BannerHeaderViewModel): View? {
        // A hidden view model gives no row, and createView then returns null without falling back
        // to the hint row.
        if (viewModel.isHidden) {
            return null
        }
        val inflater = LayoutInflater.from(parent.context)

        // Inflate without attaching so the background and lookups below apply to the row itself;
        // the row is then added to the parent.
        val header = inflater.inflate(LayoutIds.viewModelRow, parent, false)

        if (header == null) {
            return null
        }

        val background = ThemeResources.DrawableBuilder.forResource(Venue2.headerBackground).build()
        header.background = background
        val tvTitle = header.findViewById<TextView>(ViewIds.titleView)
        tvTitle.text = viewModel.title
        val ivHeader = header.findViewById<ImageView>(ViewIds.imageView)
        // The callback adjusts the title after the row has already been added to the parent.
        ImageRequest.load(ivHeader, viewModel.imageUrl)
                .withCallback { loaded -> applyTitleGravity(tvTitle, loaded) }
                .start()

        parent.addView(header)
        return header
    }

    open fun createView(key: String?, objectTypeDTO: List<ObjectTypeDto>, parent: ViewGroup): View? {
        // Only the first entry's subtype picks the header; an empty list, or a subtype for which
        // getHeader gives null, leads to the hint row.
        val viewModel = if (!objectTypeDTO.isEmpty()) config.getHeader(objectTypeDTO[0].subtype) else null
        return if (viewModel != null) inflateViewModelRow(key, objectTypeDTO, parent, viewModel) else inflateHintRow(key, objectTypeDTO, parent)
    }

    protected open fun inflateHintRow(key: String?, objectTypeDTO: List<ObjectTypeDto>, parent: ViewGroup): View? {
        val message = config.instructionsTitle
        // An empty instructions title adds nothing and returns null.
        return if (!message.isEmpty()) {
            val inflater = LayoutInflater.from(parent.context)
            // Inflate without attaching so the background color and click handler below are set
            // on the hint row; the row is then added to the parent.
            val layout = inflater.inflate(LayoutIds.hintRow, parent, false) ?: return null
            layout.setBackgroundColor(ThemeResources.getColorRes(parent.context, ColorIds.hintBackground))
            val tvTip = layout.findViewById<TextView>(ViewIds.textView)
            tvTip.text = message
            layout.setOnClickListener { view -> openTagsOrProfile(view) }
            parent.addView(layout)
            layout
        } else {
            null
        }
    }
}
