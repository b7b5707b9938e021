package app.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.model.CoreModel;
import com.pritelor.core.user.UserManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeResources;

import app.account.UserInfoProvider;
import app.account.UserProfile;

import auth.LoginAction;

import app.config.AppConfig;
import app.config.SemanticStrings;

import res.ColorRes;
import app.res2.DrawableRes;
import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;

import app.sync.AttendeeApi;

import app.util.AppUtil;
import app.util.ImageLoader;
import app.util.ViewUtil;

/**
 * shows the profile card
 */
public class ProfileCardViewHolder extends RecyclerView.ViewHolder {

    // id
    public static final int LAYOUT_ID = LayoutRes.profileCardItem;

    // the container
    private final View container;

    // login button
    private final Button button;

    // divider
    private final View divider;

    // title view
    private final TextView titleView;

    // subtitle view
    private final TextView subtitleView;

    // the profile image view
    private final RoundedImageView profileImage;

    // the background image view
    private final ImageView backgroundImage;


    // the image placeholder
    private Drawable placeholder;

    // the blurred stuff
    private Integer blurRadius;
    /**
     * These stay null unless the blurred background is enabled, since applyTheme fills them only
     * in that case.
     */
    private Integer overlayColor;
    private Integer overlayAlpha;

    // parent fragment
    private final FragmentActivity fragment;

    // visible
    private boolean showImage;
    private boolean showBackground;


    /**
     * constructor
     *
     * @param fragment  the fragment
     * @param container the container
     */
    public ProfileCardViewHolder(FragmentActivity fragment, View container) {
        // The button, title, subtitle and images are looked up inside the profileCardContainer
        // view. The divider is looked up on the root item view.
        super(container);

        // assign fragment
        this.fragment = fragment;

        // container
        this.container = container.findViewById(ResourceIds.profileCardContainer);

        // button
        this.button = this.container.findViewById(ResourceIds.profileCardButton);

        // divider
        this.divider = container.findViewById(ResourceIds.profileCardDivider);

        // title
        this.titleView = this.container.findViewById(ResourceIds.title);

        // subtitle
        this.subtitleView = this.container.findViewById(ResourceIds.subtitle);

        // profile image
        this.profileImage = this.container.findViewById(ResourceIds.profileImage);

        // background image
        this.backgroundImage = this.container.findViewById(ResourceIds.backgroundImage);

        // assign background image
        this.backgroundImage.setImageDrawable(ThemeResources
                .DrawableBuilder
                .create(Controller.getAppContext())
                .withResource(DrawableRes.profileBackground)
                .build());

        // populate the flags
        this.readFlags();

        // apply theme
        this.applyTheme();
    }

    // FLAGS ---------------------------------------------------
    /**
     * read the flags
     */
    public void readFlags() {
        // set the visibility
        this.showImage = AppConfig.isUserProfilePhotoEnabled();

        // shows background image
        this.showBackground = AppConfig.isUserProfileBlurredBgEnabled();
    }

    // THEME ----------------------------------------------------
    /**
     * apply theme
     */
    public void applyTheme() {
        // readFlags must run before this method, because visibility and the blur values depend on
        // those flags.
        Context ctx = Controller.getAppContext();

        // image visible
        if(!this.showImage) {
            this.profileImage.setVisibility(View.GONE);
        }

        // colors
        this.profileImage.setBorderColor(ThemeResources.getColorRes(Controller.getAppContext(), ColorRes.profileImageBorder));

        //  text color
        this.titleView.setTextColor(ThemeResources.getColorRes(Controller.getAppContext(), ColorRes.profileTitle));

        // subtitle
        this.subtitleView.setTextColor(ThemeResources.getColorRes(Controller.getAppContext(), ColorRes.profileSubtitle));

        // placeholder
        this.placeholder = ThemeResources
                .DrawableBuilder
                .create(ctx)
                .withResource(DrawableRes.profilePlaceholder)
                .build();

        // background visible
        if(this.showBackground) {
            // blurred radius
            this.blurRadius = ThemeResources
                    .DimenBuilder
                    .create(ctx)
                    .withDefaultRes(IntResIds.profileBlurRadius)
                    .getInteger();

            // overlay color
            this.overlayColor = ThemeResources
                    .ColorBuilder
                    .create(ctx)
                    .withDefaultRes(ColorRes.profileOverlay)
                    .getColor();

            // overlay alpha
            this.overlayAlpha = ThemeResources
                    .DimenBuilder
                    .create(ctx)
                    .withDefaultRes(IntResIds.profileOverlayAlpha)
                    .getInteger();
        }
    }

    // UI -------------------------------------------------------
    /**
     * set a new login button visible status
     */
    public void postButtonVisible(boolean visible) {
        // Can be called from any thread. The view change always runs on the UI thread.
        AppUtil.runOnUiThread(() -> setButtonVisible(visible));
    }

    /**
     * reset view
     */
    public void resetState() {
        // reset button state
        postButtonVisible(false);

        // show the divider
        postDividerVisible(true);
    }

    /**
     * set divider visibility
     */
    public void postDividerVisible(final boolean visible) {
        AppUtil.runOnUiThread(() -> setDividerVisible(visible));
    }

    // SHOW PROFILE --------------------------------------------------
    /**
     * update profile details
     */
    public void bindProfile() {
        // A sync token means the user is logged in and the details are shown. Without one, a login
        // prompt is shown.
        Context ctx = Controller.getAppContext();

        // attendee api has token
        if(AttendeeApi.getInstance().hasSyncToken()) {

            // show the divider
            this.postDividerVisible(true);

            // bind details
            this.bindDetails();

        } else {

            // set title
            this.titleView.setText(SemanticStrings.getMyProfileLoginTitle());

            // set subtitle
            ViewUtil.setTextOrHide(this.subtitleView, SemanticStrings.getMyProfileLoginSubtitle());

            // set button as login
            this.button.setVisibility(View.VISIBLE);
            this.button.setText(ctx.getString(StringRes.loginButton));
            // The login button reruns the full load flow, not just a login.
            this.button.setOnClickListener((view)-> {
                onRetryClick(view);
            });

            // profile photo enabled
            if(this.showImage) {
                // show the placeholder
                this.profileImage.setImageDrawable(this.placeholder);
            }
        }
    }

    /**
     * bind the profile details to UI
     */
    private void bindDetails() {
        String phone = null;
        String email = null;
        String avatar = null;

        Context ctx = Controller.getAppContext();

        // hide button
        this.button.setVisibility(View.GONE);
        // The divider is posted to the UI thread, so it may update after the fields below are set.
        this.updateVisibility();

        // get attendee api instance
        AttendeeApi api = AttendeeApi.getInstance();

        // get user details
        UserProfile user = UserInfoProvider.getProfile(CoreModel.getInstance().getComponent(UserManager.class));

        // title
        if (user != null) {

            // get avatar from user
            avatar = user.getAvatarUrl();

            // if avatar is not defined, show default
            if (TextUtils.isEmpty(avatar)) {
                // When there is no avatar URL, the logged-in title text is used. The avatar value
                // then becomes the title shown further down.
                avatar = SemanticStrings.getMyProfileLoggedInTitle();
            }

            // get email
            email = user.getEmail();

            // phone used for image
            phone = user.getPhone();

        }

        // the subtitle
        String subtitle = null;

        // if attendee is not null, then profile is view-able
        if (api.getAttendee() != null) {
            // The whole card becomes clickable only when an attendee record exists.
            subtitle = SemanticStrings.getMyProfileViewWebprofile();

            // set view click listener
            this.container.setOnClickListener((view) -> {
                onProfileClick(api, view);
            });
        } else {
            // With no attendee record, the external login button may be shown instead.
            this.bindLoginButton(ctx);
        }

        // use picture show
        if (this.showImage) {
            // get the image key
            String pkey = TextUtils.isEmpty(phone) ? email : phone;

            // load the image with the placeholder
            ImageLoader.ImageRequest.load(this.profileImage, pkey).placeholder(this.placeholder).start();
        }

        // show background image
        if (this.showBackground) {

            // get key for email
            if (AppUtil.hasText(email)) {
                // create intent key
                String backgroundKey = email;

                // The blur callback captures the email as its key. The loader's own key reaches
                // onBlurLoaded as the secondary key.
                ImageLoader.BitmapRequest.load(email, (key,bitmap,success) -> {
                    onBlurLoaded(ctx, backgroundKey, key, bitmap, success);
                }).start();
            }
        }

        // populate title
        this.titleView.setText(avatar);

        // populate subtitle
        ViewUtil.setTextOrHide(this.subtitleView, subtitle);
    }

    /**
     * binds login button
     *
     * @return whether the login button was bound
     */
    private boolean bindLoginButton(Context ctx) {
        // Returns true only when external login is required. Callers use false to hide the button.
        AttendeeApi api = AttendeeApi.getInstance();

        // login required, and no account
        if (api.requiresExternalLogin()) {
            // bind button
            this.button.setText(ctx.getString(StringRes.externalLoginButton));
            this.button.setVisibility(View.VISIBLE);
            this.button.setOnClickListener((view) -> {
                onLoginClick(view);
            });
            return true;
        }

        return false;
    }


    /**
     * load profile
     */
    private void loadProfile() {
        // reset visiblity states
        resetState();

        // ensure user is attendee
        AttendeeApi.getInstance().ensureLogin(this.fragment, new AttendeeApi.SyncCallback() {
            @Override
            public void onFailure() {
                // A failed and a cancelled login are handled the same way, leaving the button
                // visible.
                onLoginFailed();
            }

            @Override
            public void onNoResult() {
                onLoginFailed();
            }

            @Override
            public void onSuccess(boolean r) {

                // if API has sync token
                // it should proceed to show profile
                if (AttendeeApi.getInstance().hasSyncToken()) {

                    // hide the divider
                    postDividerVisible(false);

                    // bind details in ui thread
                    AppUtil.runOnUiThread(() -> {
                        // bindDetails changes views directly, so it has to run on the UI thread.
                        onLoginSucceeded();
                    });
                } else {
                    onLoginFailed();
                }
            }

            /**
             * no profile available:
             * the button should still be visible
             */
            private void onLoginFailed() {

                // show button
                postButtonVisible(true);

                // hide the divider
                postDividerVisible(false);
            }

            /**
             * bind details:
             * the button stays visible only if a login is required
             */
            private void onLoginSucceeded() {
                // bind the details
                bindDetails();

                // login button not bound
                if (!bindLoginButton(Controller.getAppContext())) {
                    // remove button
                    postButtonVisible(false);
                }
            }
        });
    }

    // SYNC -------------------------------------------------------
    /**
     * apply the blurred background image
     *
     * @param origin the loaded bitmap
     * @param blurBitmap the blurred bitmap
     */
    private void applyBlurredBackground(Bitmap origin, Bitmap blurBitmap, Context ctx) {
        // invalid prerequisite bitmaps
        if(origin == null || blurBitmap == null) {
            return;
        }

        // container background
        this.container.setBackgroundColor(this.overlayColor);

        // create background image
        BitmapDrawable bitd = new BitmapDrawable(ctx.getResources(), blurBitmap);

        // set alpha
        bitd.setAlpha(this.overlayAlpha);

        // apply it
        this.backgroundImage.setImageDrawable(bitd);
    }


    /**
     * on click listener of login button
     */
    private void onLoginClick(View view) {
        // init login task
        AttendeeApi.getInstance().onActivityReady(this.fragment, new LoginAction());
    }


    /**
     * The click broadcasts the attendee only when the user has an account, and nothing happens
     * otherwise.
     */
    private static void onProfileClick(AttendeeApi api, View view) {
        // if attendee has account, broadcast it
        if (AttendeeApi.getInstance().hasAccount()) {
            Attendee.broadcastAttendee(api.getUserId());
        }
    }

    /**
     * on reloading profile
     */
    private void onRetryClick(View view) {
        loadProfile();
    }

    /**
     * blur the loaded bitmap and apply it as background
     **/
    private void onBlurLoaded(Context ctx, String key, String secondaryKey, Bitmap bitmap, boolean success) {
        // blurred bitmap
        Bitmap blurredBitmap = ImageLoader.blur(ctx,
                bitmap,
                key,
                this.blurRadius);

        // apply blurred background
        Runnable r = () -> {
            applyBlurredBackground(bitmap, blurredBitmap, ctx);
        };

        // A successful load may call back off the UI thread, so the view update is posted. Any
        // other result runs immediately on the calling thread.
        if (success) {
            // run settle image function on UI thread
            AppUtil.runOnUiThread(r);
        }
        // apply directly
        else {
            r.run();
        }
    }

    /**
     * set visibility of button
     */
    private void setButtonVisible(boolean visible) {
        // if button is defined
        if(this.button != null) {
            // show
            if(visible) {
                this.button.setVisibility(View.VISIBLE);
            }
            // hide
            else {
                this.button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * set visibility of divider
     */
    private void setDividerVisible(boolean visible) {
        // if divider is defined
        if(this.divider != null) {
            // show
            if(visible) {
                this.divider.setVisibility(View.VISIBLE);
            }
            // hide
            else {
                this.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * update visibility for divider
     */
    private void updateVisibility() {
        // if attendee api isn't disabled
        final boolean attendees = AttendeeApi.getInstance().isAttendeeListEnabled();

        // determine if divider should be shown
        final boolean visible =
                !AttendeeApi.getInstance().requiresExternalLogin() &&
                        attendees &&
                        !AttendeeApi.getInstance().hasAccount();

        // assign it
        this.postDividerVisible(visible);
    }
}
