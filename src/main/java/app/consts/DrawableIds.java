/*
 * Holds drawable resource identifiers as static int constants: one fixed integer literal and three
 * share icon ids taken from the generated R class.
 */
package app.consts;

import com.selbero.azimov.R;

public final class DrawableIds {
    public static final int drawableRes = 2131165836;

    // The share options' icons (ShareOptionsUtil).
    public static final int SHARE_LINKEDIN_ICON = R.drawable.share_linkedin_icon;
    public static final int SHARE_EMAIL_ICON = R.drawable.share_email_icon;
    public static final int SHARE_SMS_ICON = R.drawable.share_sms_icon;
}
