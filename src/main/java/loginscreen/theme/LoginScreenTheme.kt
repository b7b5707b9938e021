package loginscreen.theme

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import feature.theme.ImageTheme

/**
 * Values the login screen reads from the theme. The video and image entries are nullable because a
 * theme may not provide them.
 */
interface LoginScreenTheme {

    val backgroundVideoUri: Uri?
    val backgroundImage: ImageTheme?
    val backgroundColor: Int
    val gradientOrientation: GradientDrawable.Orientation

    val headerImage: ImageTheme?

    val titleText: String
    val titleColor: Int

    val subtitleColor: Int

    /**
     * Never null; an empty set is modeled by SponsorLogoTheme.isEmpty.
     */
    val sponsorLogos: SponsorLogoTheme

    val loginText: String
    val errorColor: Int

    val emailHint: String
    val passwordHint: String

    val forgotPasswordText: String

    val hintText: String

    val textColor: Int

    val inputBackgroundColor: Int

    val buttonColor: Int
    val buttonTextColor: Int

    val registerText: String
    val signUpText: String
    val termsText: String

}
