package l4

import com.selbero.azimov.R

/**
 * Keys of the tags that action views carry: the style they were bound with, and their kind in a
 * row (primary or icon).
 */
object TagKeys {
    val STYLE: Int = R.id.action_tag_style
    val actionViewType: Int = R.id.action_tag_view_type
}
