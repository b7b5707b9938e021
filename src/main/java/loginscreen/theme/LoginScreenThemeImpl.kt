/*
 * Reads every login-screen value from the shared ViewTheme on each property access, since all
 * members are getters and none of the results are stored. Colours and strings come from resource
 * ids, while the video and the images come from ThemeValueKey paths under "loginscreen". The
 * gradient angle is converted into a GradientDrawable.Orientation. The three sponsor images are
 * looked up together and wrapped in one SponsorLogoTheme.
 */
package loginscreen.theme

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import res.ColorRes
import app.res2.IntResIds
import app.res2.StringRes
import feature.theme.ImageTheme
import feature.theme.ViewTheme
import themekeys.ThemeValueKey

/**
 * Keeps the Context and ViewTheme for its whole life and passes both to every lookup.
 */
class LoginScreenThemeImpl(private val context: Context, private val viewTheme: ViewTheme) : LoginScreenTheme {

    override val backgroundVideoUri: Uri?
        get() = viewTheme.getRawUri(context, ThemeValueKey("loginscreen", "background", "video", "url"), false)

    override val backgroundImage: ImageTheme?
        get() = viewTheme.getImage(
            context,
            ThemeValueKey("loginscreen", "background", "image", "url"),
            false
        )

    override val backgroundColor: Int
        get() = viewTheme.getColor(context, ColorRes.loginScreenBackground)

    /**
     * The theme integer is clamped to 0..315 and then turned into (270 - angle) / 45 with integer
     * division, which truncates toward zero. For example, 0 gives 6 (LEFT_RIGHT), 90 gives 4
     * (BOTTOM_TOP), 270 gives 0 (TOP_BOTTOM) and 315 gives -1. A value between steps, such as 300,
     * gives -30 / 45 = 0.
     */
    override val gradientOrientation: GradientDrawable.Orientation
        get() {
            // The angle (0..315 in steps of 45) is mapped onto the ordinals of GradientDrawable.Orientation
            var ordinal = (270 - viewTheme.getInteger(context, IntResIds.loginScreenGradientAngle)
                .coerceAtLeast(0)
                .coerceAtMost(315)) / 45
            // Only an angle of 315 reaches -1. It wraps to 7, which is TL_BR, the last ordinal, so
            // after clamping every result lies in 0..7.
            if (ordinal == -1) {
                ordinal = 7
            }
            // Finds the enum constant by its ordinal, building a map keyed by ordinal on each
            // read.
            return GradientDrawable.Orientation.values().associateBy { it.ordinal }[ordinal]
                ?: GradientDrawable.Orientation.TOP_BOTTOM
        }

    override val headerImage: ImageTheme?
        get() = viewTheme.getImage(
            context,
            ThemeValueKey("loginscreen", "header", "image", "url"),
            false
        )

    override val titleText: String
        get() = viewTheme.getString(context, StringRes.loginScreenTitle)

    override val titleColor: Int
        get() = viewTheme.getColor(context, ColorRes.loginScreenTitle)

    override val subtitleColor: Int
        get() = viewTheme.getColor(context, ColorRes.loginScreenSubtitle)

    /**
     * Each read first performs the three sponsor lookups, passing false as the last argument.
     */
    override val sponsorLogos: SponsorLogoTheme
        get() {
            val firstSponsorLogo =
                viewTheme.getImage(
                    context,
                    ThemeValueKey("loginscreen", "sponsor1", "image", "url"),
                    false
                )
            val secondSponsorLogo =
                viewTheme.getImage(
                    context,
                    ThemeValueKey("loginscreen", "sponsor2", "image", "url"),
                    false
                )
            val thirdSponsorLogo =
                viewTheme.getImage(
                    context,
                    ThemeValueKey("loginscreen", "sponsor3", "image", "url"),
                    false
                )

            // If any of the three is present, those results are used as they are, and the missing
            // ones stay null.
            if (firstSponsorLogo != null || secondSponsorLogo != null || thirdSponsorLogo != null) {
                return SponsorLogoTheme(
                    firstSponsorLogo,
                    secondSponsorLogo,
                    thirdSponsorLogo
                )
            }

            // Only when all three were null are the same keys queried again, this time leaving the
            // last argument of getImage at its default.
            return SponsorLogoTheme(
                viewTheme.getImage(
                    context,
                    ThemeValueKey("loginscreen", "sponsor1", "image", "url"),
                ),
                viewTheme.getImage(
                    context,
                    ThemeValueKey("loginscreen", "sponsor2", "image", "url"),
                ),
                viewTheme.getImage(
                    context,
                    ThemeValueKey("loginscreen", "sponsor3", "image", "url"),
                )
            )

        }

    override val loginText: String
        get() = viewTheme.getString(context, StringRes.loginScreenLogin)

    override val errorColor: Int
        get() = viewTheme.getColor(context, ColorRes.loginScreenError)

    override val emailHint: String
        get() = viewTheme.getString(context, StringRes.loginScreenEmailHint)

    override val passwordHint: String
        get() = viewTheme.getString(context, StringRes.loginScreenPasswordHint)

    override val forgotPasswordText: String
        get() = viewTheme.getString(context, StringRes.loginScreenForgotPassword)

    override val hintText: String
        get() = viewTheme.getString(context, StringRes.loginScreenHint)

    override val textColor: Int
        get() = viewTheme.getColor(context, ColorRes.loginScreenText)

    override val inputBackgroundColor: Int
        get() = viewTheme.getColor(context, ColorRes.loginScreenInputBackground)

    override val buttonColor: Int
        get() = viewTheme.getColor(context, ColorRes.loginScreenButton)

    override val buttonTextColor: Int
        get() = viewTheme.getColor(context, ColorRes.loginScreenButtonText)

    override val registerText: String
        get() = viewTheme.getString(context, StringRes.loginScreenRegister)

    override val signUpText: String
        get() = viewTheme.getString(context, StringRes.loginScreenSignUp)

    override val termsText: String
        get() = viewTheme.getString(context, StringRes.loginScreenTerms)

    companion object

}
