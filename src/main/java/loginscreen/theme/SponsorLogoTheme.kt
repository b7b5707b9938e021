/*
 * Holds up to three optional sponsor images, and isEmpty is true only when all three are null.
 */
package loginscreen.theme

import feature.theme.ImageTheme

data class SponsorLogoTheme(
    val firstSponsorLogo: ImageTheme?,
    val secondSponsorLogo: ImageTheme?,
    val thirdSponsorLogo: ImageTheme?
) {
    fun isEmpty(): Boolean {
        return firstSponsorLogo == null && secondSponsorLogo == null && thirdSponsorLogo == null
    }

}
