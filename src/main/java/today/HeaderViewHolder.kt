/*
 * Binds the Today header card: a greeting title, a background image loaded with Coil, and a
 * horizontal carousel of cards handed to a shared TodayListAdapter. The init block sets up the
 * carousel once per holder, with a snap helper, a horizontal layout, a divider and a tinted edge
 * effect. bind() runs on every rebind, but it re-pads the title only when the insets object it
 * receives differs from the last one applied.
 */
package today

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import com.selbero.azimov.Controller
import com.selbero.azimov.model.ThemeResources
import app.ui.binding.ScreenCardBinding
import app.schedule.ColorIds
import app.schedule.ViewStyleResources
import app.util.CustomFontManager

class HeaderViewHolder(
	private val binding: ScreenCardBinding,
	private val imageLoader: ImageLoader,
	private val carouselAdapter: TodayListAdapter
) : RecyclerView.ViewHolder(binding.root) {
	private val decoration = CenterSnapHelper(binding.root.context)
	/**
	 * Holds the last insets applied, starting as null; bind() compares against it so the title
	 * padding is recomputed only when a different insets value arrives.
	 */
	private var headerDate: WindowInsetsCompat? = null
	// Greeting's own top padding; the inset top is added on top of it in bind()
	private val paddingTop: Int
	init {
		paddingTop = binding.titleView.paddingTop
		CustomFontManager.getInstance(Controller.getAppContext()).apply {
			applyDefaultFont(binding.titleView)
		}
		decoration.attachToRecyclerView(binding.recyclerView)
		binding.recyclerView.apply {
			layoutManager = LinearLayoutManager(
				binding.root.context,
				LinearLayoutManager.HORIZONTAL,
				false
			)
			adapter = carouselAdapter
			addItemDecoration(
				DividerItemDecoration(binding.recyclerView.context, LinearLayoutManager.HORIZONTAL).apply {
					setDrawable(binding.recyclerView.context.getDrawable(ViewStyleResources.divider)!!)

				}
			)
			// The overscroll glow takes the theme's edge-effect color instead of the default
			// color.
			edgeEffectFactory = ColoredEdgeEffectFactory(ThemeResources.getColorRes(binding.recyclerView.context, ColorIds.edgeEffectColor))
		}

	}

	constructor(parent: ViewGroup, imageLoader: ImageLoader, carouselAdapter: TodayListAdapter) : this(
		ScreenCardBinding.inflate(LayoutInflater.from(parent.context), parent, false),
		imageLoader, carouselAdapter
	)

	fun bind(header: TodayHeaderVM, headerDate: WindowInsetsCompat?) {
		if (this.headerDate != headerDate) {
			this.headerDate = headerDate
			binding.titleView.apply {
				// Adds the inset top to the original padding saved in init, never to the current
				// padding. With 16 and an inset top of 24 the result is 40, and with null insets
				// it stays 16, so repeated binds never add up.
				setPadding(
					paddingLeft, this@HeaderViewHolder.paddingTop + (headerDate?.systemWindowInsetTop ?: 0), paddingRight, paddingBottom
				)
			}
		}
		binding.titleView.text = header.greeting
		carouselAdapter.submitList(header.cards)

		binding.imageView.apply {
			ImageRequest.Builder(context)
				.data(header.backgroundImage)
				.target(this)
				.apply {
					// Fades the loaded image in over 400 ms.
					crossfade(400)
				}
				.build().let {
					imageLoader.enqueue(it)
				}
		}
	}

}
