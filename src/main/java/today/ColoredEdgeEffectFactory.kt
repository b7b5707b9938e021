/*
 * Supplies RecyclerView overscroll edge effects that keep the default effect and only recolor it
 * to one fixed color.
 */
package today

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

class ColoredEdgeEffectFactory(
private val color: Int,
):RecyclerView.EdgeEffectFactory() {
	 
override fun createEdgeEffect(view: RecyclerView, direction: Int):EdgeEffect {
		return super.createEdgeEffect(view, direction).apply {
			setColor(color)
		}
	}
}
