/*
 * Contract for a banner header per recommendation type and for the instructions title.
 */
package recommendations2

import match.viewmodel.BannerHeaderViewModel

interface HeaderProvider {
    fun getHeader(type: String?): BannerHeaderViewModel?
    val instructionsTitle: String
}
