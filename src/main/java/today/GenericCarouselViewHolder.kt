/*
 * Shows a generic carousel card with a header, a body and one button, and reports the card's
 * ScreenAction through onClick. The constructor applies the app's default font to the three text
 * views and tints the button's ripple, stroke, icon and text with the theme accent color. bindView
 * then fills the texts for each item.
 */
package today

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import app.schedule.ColorIds
import app.ui.binding.CardButtonBinding
import app.util.CustomFontManager
import com.pritelor.library.feature.today.view.ScreenAction
import com.selbero.azimov.Controller
import com.selbero.azimov.model.ThemeResources

class GenericCarouselViewHolder(
    parent: ViewGroup,
    private val onClick: (ScreenAction) -> Unit
) :
    TodayListItemVH<CardButtonBinding, GenericCarouselCardVM>(
        CardButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    ) {

    init {
        CustomFontManager.getInstance(
            Controller.getAppContext()
        ).applyDefaultFont(binding.subtitleView)
        CustomFontManager.getInstance(Controller.getAppContext())
            .applyDefaultFont(binding.titleView)
        CustomFontManager.getInstance(Controller.getAppContext())
            .applyDefaultFont(
                binding.playButton
            )
        binding.playButton.apply {
            // The accent is read from the root view's context once, when the holder is created.
            val accent = ThemeResources.getColorRes(binding.root.context, ColorIds.accent)
            val accentColorList = ColorStateList.valueOf(accent)
            rippleColor = accentColorList
            strokeColor = accentColorList
            iconTint = accentColorList
            setTextColor(accent)
        }
    }

    override fun bindView(binding: CardButtonBinding, item: TodayListItem) {
        // Other item types return early and leave the views unchanged.
        if (item !is GenericCarouselCardVM) return
        binding.subtitleView.text = item.header
        binding.titleView.text = item.body
        binding.playButton.text = item.action
        // The button and the whole card send the same intent, so either tap has the same effect.
        // Both listeners are replaced on each bind.
        binding.playButton.setOnClickListener {
            onClick(item.intent)
        }
        binding.root.setOnClickListener {
            onClick(item.intent)
        }
    }
}
