package navigation2

import android.net.Uri

/**
 * Menu entry built from a NavigationItem, with a title query parameter added to its uri when the
 * link lacks one.
 */
data class NavMenuItem(val id: Int,
                       val icon: String,
                       val title: String,
                       val uri: Uri,
                       val options: String,
                       /** The item's index in the original item list. */
                       val index: Int)
