package app.icon

import com.selbero.azimov.R

/**
 * The registration action's icons, one for each state it shows.
 */
object ActionIcon {
    val ICON_DEFAULT = R.drawable.ic_registration_default
    val ICON_REGISTERED = R.drawable.ic_registration_registered
    val ICON_WAIT_LIST_AVAILABLE = R.drawable.ic_registration_wait_list_available
    val ICON_WAIT_LISTED = R.drawable.ic_registration_wait_listed
    val ICON_MANDATORY = R.drawable.ic_registration_mandatory
}
