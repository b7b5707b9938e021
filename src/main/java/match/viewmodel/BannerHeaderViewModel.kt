package match.viewmodel

/**
 * ViewModel for a header banner item in list
 * @param title The title of the banner
 * @param imageUrl The banner background image
 * @param isHidden Whether the banner is hidden
 */
data class BannerHeaderViewModel(val title: String?, val imageUrl: String?, val isHidden: Boolean)
