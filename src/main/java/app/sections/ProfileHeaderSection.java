package app.sections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.config.SemanticStrings;
import app.events.Nav;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens2.ChangePhotoDialog;
import app.sync.AttendeeApi;
import app.sync.SocialProvider;
import app.ui.details.ScreenHost;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ImageLoader;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.EventTypeCategory;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.types.HeaderType;
import app.types.ItemKind;

/**
 * The details header section which is the background image section.
 */
public class ProfileHeaderSection extends DetailsSection {
    /**
     * The image view
     */
    protected ImageView image;
    /**
     * The overlay image view
     */
    protected ImageView overlayImage;
    /**
     * The weak fragment ref
     */
    private WeakReference<Fragment> fragment;
    /**
     * The bitmap
     */
    private Bitmap bitmap;
    /**
     * Constructor
     *
     * @param context the cursor
     * @param ref     the activity
     * @param model   the data object
     */
    public ProfileHeaderSection(
        Cursor context,
        ScreenHost ref,
        DataObject model
    ) {
        // Header section showing the model's image, name, subtitle, category label and, for the
        // user's own attendee profile, edit controls.
        super(context, ref, model);
        // Only a weak reference to the fragment is kept; it is used later as the edit dialog's
        // target and may be cleared by then.
        this.fragment = ref.getFragmentRef();
    }

    /**
     * Returns true when no banner is added, either because photo upload and change sources are
     * both off or because no attendee is signed in; false once the banner is attached.
     */
    private boolean addEditBanner(View headerView) {
        String aSources = AppConfig.getChangePhotoSources();
        if (!AppConfig.isAttendeeProfileUploadAllowed() && TextUtils.isEmpty(aSources)) {
            return true;
        }

        if (AttendeeApi.getInstance().getAttendee() == null) {
            return true;
        }

        // The layout must contain header_image_container; for TITLE headers that container is
        // hidden, so the banner is added but not seen.
        RelativeLayout parentLayout = (RelativeLayout) headerView.findViewById(ResourceIds.header_image_container);
        if (parentLayout.findViewWithTag("EDIT_PROFILE_BANNER") != null) {
            return false;
        }
        View editView = LayoutInflater.from(headerView.getContext()).inflate(LayoutRes.edit_profile_banner, parentLayout, false);
        editView.setTag("EDIT_PROFILE_BANNER");
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parentLayout.addView(editView, editParams);
        editView.setOnClickListener(v -> openProfileDialog(v));
        return false;
    }

    private View wrapWithEditBanner(View view) {
        // The edit button appears only with profile editing enabled, on an attendee model that is
        // the signed-in user's own profile.
        boolean shouldAdd = AppConfig.isAttendeeProfileEditingEnabled() && model.isType("attendee") && isOwnProfile();
        //Show Import profile button
        if (shouldAdd && !"HEADER_WITH_EDIT_PROFILE".equals(view.getTag())) {
            LinearLayout container = new LinearLayout(view.getContext());
            container.setTag("HEADER_WITH_EDIT_PROFILE");
            container.setOrientation(LinearLayout.VERTICAL);
            container.addView(view);
            addEditButton(container);
            return container;
        }
        return view;
    }

    /**
     * Creates the correct background
     *
     * @return the drawable
     */
    private Drawable createBackground() {
        // create the default icon from the fall back
        ViewUtil.PlaceholderType fallback = getBackgroundStyle();
        return ViewUtil.getTypedPlaceholderDrawable(getContext(), fallback, "details_");
    }

    /**
     * The setup event to click
     *
     * @param image        the image view
     * @param overlayImage the overlay image view
     * @param overlayShown is overlay shown
     * @param drawable     the drawable
     * @param url          the image url for the full size image
     */
    private void setupImageClick(ImageView image,
                                 ImageView overlayImage,
                                 boolean overlayShown,
                                 final Drawable drawable,
                                 final String url) {

        // check if the overlay is shown for
        if (overlayShown && overlayImage != null && AppConfig.isDetailsHeaderPictureZoomIconEnabled()) {
            overlayImage.setVisibility(View.VISIBLE);
        }

        // load the full size image into dialog on click
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FragmentActivity activity = getActivityOrNull();
                if (activity != null) {
                    // full screen theme without title bar
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                        @Override
                        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                            // skip default .. this will auto be read
                            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                                event.getText().add(context.getString(StringRes.image_viewer_opened));
                                return true;
                            }

                            return super.dispatchPopulateAccessibilityEvent(event);
                        }
                    };

                    // create the new image view
                    ImageView bitmap = new AzimovImageView(getContext());

                    // load the full size image
                    ImageLoader.ImageRequest.load(bitmap, url).placeholder(drawable).start();
                    bitmap.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    bitmap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    bitmap.setContentDescription(context.getString(StringRes.close_image_viewer));

                    // set the content view
                    dialog.setContentView(bitmap);
                    dialog.show();
                }
            }
        });

        // set generic content description
        image.setContentDescription(Controller.getAppContext().getString(StringRes.open_image_viewer));
    }

    private boolean isOwnProfile() {
        Attendee attendee = (Attendee) model;
        long attendeeId = AttendeeApi.getInstance().getUserId();
        // Own profile means the model's serial equals the signed-in user's id; the cast assumes
        // the model is an Attendee.
        return attendee.getSerial() == attendeeId;
    }

    private void openProfileDialog(View view) {
        // silently ignore if activity is null
        if (null != getActivityOrNull()) {
            ChangePhotoDialog dialogFragment = new ChangePhotoDialog();
            // Request code 63 ties the dialog's result back to the host fragment held in the weak
            // reference.
            dialogFragment.setTargetFragment(fragment.get(), 63);
            dialogFragment.show(getActivityOrNull().getSupportFragmentManager(), "dialog");
        }
    }

    private void onImportComplete(Boolean isSuccess) {
        // The import result can arrive off the main thread, so the refresh is posted to the UI
        // thread; success or failure refresh alike.
        AppUtil.runOnUiThread(this::refresh);
    }

    /**
     * A list of import sources that can be shown to the user for changing the profile information.
     */
    private enum ProfileImportSource {
        /**
         * Opens the manual edit profile page.
         */
        MANUAL,

        /**
         * Imports from LinkedIn
         */
        LINKEDIN
    }

    private void onImportSourceSelected(
            final List<ProfileImportSource> sources,
            final Activity activity,
            final DialogInterface dialogInterface,
            final int index
    ) {
        ProfileImportSource source = sources.get(index);
        if (source == ProfileImportSource.MANUAL) {
            openManualEdit();
        } else {
            // Relies on every non-MANUAL source name matching a SocialProvider constant; a
            // mismatch throws IllegalArgumentException here.
            SocialProvider provider = SocialProvider.valueOf(source.name());
            AttendeeApi.getInstance().onSyncPrepared(activity, provider, this::onImportComplete);
        }
    }

    /**
     * Shows the edit profile view. Opens the manual edit page when manual is the only configured
     * source, otherwise shows the configured sources to choose from.
     */
    private void onEditProfileClicked() {
        // A config of exactly "manual" opens the editor directly; any other value, including a
        // list that contains manual, goes through the chooser.
        String importSourcesString = AppConfig.getImportProfileSources().trim();
        if (importSourcesString.equals(ProfileImportSource.MANUAL.toString().toLowerCase())) {
            openManualEdit();
        } else {
            showImportSources(importSourcesString);
        }
    }

    private void openManualEdit() {
        Nav nav = new Nav(model);
        nav.setEditing(true);
        ReplaceInfoUtil.post(nav);
    }

    /**
     * Takes a comma delimited list of source names and shows an options dialog with the
     * choices.
     *
     * @param importSourcesString the string of import sources
     */
    private void showImportSources(String importSourcesString) {
        // Entries are trimmed, so "manual, linkedin" yields "linkedin" for the second source.
        final String[] importSources = importSourcesString.split(",");
        final List<CharSequence> displaySources = new ArrayList<>();
        final List<ProfileImportSource> activeImportSources = new ArrayList<>();

        // find the valid sources
        for (String source : importSources) {
            source = source.trim();
            // A source is shown only when it has an edit_profile_ string resource and also names a
            // ProfileImportSource; both lists stay index aligned for the click handler.
            String edit_profile_source = ResourceHelper.getStringResource("edit_profile_" + source);
            if (edit_profile_source != null) {
                try {
                    // enum matches to lowercase source string transformation
                    activeImportSources.add(ProfileImportSource.valueOf(source.toUpperCase(Locale.US)));
                    displaySources.add(edit_profile_source);
                } catch (IllegalArgumentException ex) {
                    AppLog.verbose("HeaderSectionImpl", "Unknown profile import source: " + source);
                }
            }
        }

        // get the activity
        final Activity activity = getActivityOrNull();

        if (activity != null) {
            // build the options for display
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(SemanticStrings.getEditProfileDialogTitle());
            builder.setItems(displaySources.toArray(new CharSequence[0]), (dialogInterface, index) -> onImportSourceSelected(activeImportSources, activity, dialogInterface, index));

            // show
            builder.create().show();
        }
    }

    /**
     * Adds the edit profile button to the container.
     *
     * @param container the parent
     */
    protected void addEditButton(LinearLayout container) {
        // add the button
        AzimovButton infoEdit = new AzimovButton(container.getContext());
        infoEdit.setText(getEditButtonText());

        // set the background and text color
        infoEdit.setTextColor(ThemeResources.getColorRes(getContext(), ResIdsFirst.edit_button_text_color));
        ResourceHelper.setBackground(infoEdit, ThemeResources.DrawableBuilder.create(getContext()).withResource(ResIdsFirst.edit_button_background).build());

        infoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditProfileClicked();
            }
        });

        // now add the button
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 10 dp margin on every side; on a 2x density screen that is 20 px.
        int margin = AppUtil.dpToPx(10);
        layoutParams.setMargins(margin, margin, margin, margin);
        container.addView(infoEdit, layoutParams);
    }

    /**
     * Sets the placeholder image for the details area.
     */
    public void refreshImage() {
        image.setImageDrawable(createBackground());
    }

    /**
     * Return the text to use for the edit button/
     *
     * @return the text
     */
    protected String getEditButtonText() {
        return SemanticStrings.getEditButton();
    }

    /**
     * Get the background placeholder
     *
     * @return the background placeholder
     */
    public ViewUtil.PlaceholderType getBackgroundStyle() {
        // Maps the section type to a placeholder style, falling back to GENERIC for any type not
        // listed.
        return isSectionType(ItemKind.EVENT) ? ViewUtil.PlaceholderType.EVENT :
                isSectionType(ItemKind.INDEX) ? ViewUtil.PlaceholderType.INDEX :
                        isSectionType(ItemKind.VENUE) ? ViewUtil.PlaceholderType.VENUE :
                                isSectionType(ItemKind.ATTENDEE) ? ViewUtil.PlaceholderType.ATTENDEE: ViewUtil.PlaceholderType.GENERIC;
    }

    /**
     * For the header view we need to know the header type.
     *
     * @return the header type
     */
    protected HeaderType getHeaderType() {
        // no style options found, use default
        if (styleOptions == null) {
            // Without style options, or with an unknown type value, the header falls back to
            // DEFAULT.
            return HeaderType.DEFAULT;
        }

        // get the type from the style options
        HeaderType headerType;
        try {
            // The type option is upper-cased with a fixed locale so "wide_xl" maps to WIDE_XL
            // regardless of device language.
            headerType = HeaderType.valueOf(styleOptions.optString("type", "default").toUpperCase(Locale.US));
        } catch (IllegalArgumentException exception) {
            AppLog.debugWithError("HeaderSectionImpl", "Unknown HeaderType " + styleOptions.optString("type"), exception);
            headerType = HeaderType.DEFAULT;
        }

        return headerType;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // header is inflated based on style
        HeaderType headerType = getHeaderType();
        View view = ViewUtil.inflateLayoutForStyle(getActivityOrNull(), headerType);
        // bind views and calculate gravity
        return bindHeader(headerType, view, getTextGravity(headerType));
    }

    /**
     * Used to know the gravity of a given text when truncated. If the header is a centered header,
     * then the text is gravity centered.
     *
     * @return gravity centered if centered header
     */
    protected int getTextGravity(HeaderType headerType) {
        int gravity = 0;

        // align text in header depending on text_alignment option
        if (styleOptions != null) {
            // Any alignment value other than left, right or centered leaves gravity 0, and the
            // header type decides.
            String alignment = styleOptions.optString("text_alignment", "");
            if (alignment == null) {
                alignment = "";
            }
            switch (alignment) {
                case "left":
                    gravity = Gravity.START;
                    break;
                case "right":
                    gravity = Gravity.END;
                    break;
                case "centered":
                    gravity = Gravity.CENTER_HORIZONTAL;
                    break;
            }
        }

        // without an alignment option, the header type decides
        if (headerType != null && gravity == 0) {
            switch (headerType) {
                case CENTERED:
                    // centered
                case WIDE:
                    // wide
                case WIDE_XL:
                    // wide_xl
                    gravity = Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    // default or title: no gravity
                    gravity = 0;
            }
        }
        return gravity;
    }


    /**
     * Loads the background image for the given model, using the low-res image as placeholder
     * for the hi-res image.
     *
     * @param overlayShown if the overlay image view is shown.
     */
    protected void loadBackgroundImage(boolean overlayShown) {
        // create the default icon from the fallback.
        Drawable drawable = createBackground();
        // nothing to load without an image view
        if (image != null) {
            // skip loading when a bitmap was set already
            if(bitmap == null) {
                // get the urls we have to load
                String lowResUrl = model.getPrimaryText();
                // The primary text holds the low-res image url and the secondary text the hi-res
                // url.
                String hiResUrl = model.getSecondaryText();

                // setup the overlay icon click action to show full size image
                if (!TextUtils.isEmpty(hiResUrl)) {
                    setupImageClick(image, overlayImage, overlayShown, drawable, hiResUrl);
                }

                // check for hi-res or low-res
                if (!TextUtils.isEmpty(hiResUrl)) {
                    // Unless blur_picture_big is 1, the low-res bitmap is loaded synchronously as
                    // the placeholder for the hi-res request.
                    if (styleOptions == null || styleOptions.optInt("blur_picture_big", 0) != 1) {
                        // load the low res into memory
                        Bitmap low = ImageLoader.loadBitmap(lowResUrl);
                        // convert to drawable
                        if (low != null) {
                            drawable = ImageLoader.toDrawable(getContext(), low);
                        }
                    }

                    // load the full size image
                    ImageLoader.ImageRequest.load(image, hiResUrl)
                            .placeholder(drawable)
                            .fadeIn(true)
                            .start();
                } else {
                    ImageLoader.ImageRequest.load(image, lowResUrl)
                            .placeholder(drawable)
                            .fadeIn(true)
                            .start();
                }
            }
            // The oval crop is applied on every bind, even when a set bitmap skipped the image
            // loading.
            if(image instanceof RoundedImageView && styleOptions != null && styleOptions.optInt("rounded", 0) == 1 ){
                ((RoundedImageView)image).setOval(true);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    /**
     * Calculate the correct set of views based on the template. Check for various optional elements,
     * hide them if not present, and populate the element with the appropriate text style.
     *
     * @param headerView the view
     * @param gravity    the gravity to set for the text views
     */
    protected View bindHeader(HeaderType headerType, View headerView, int gravity) {
        TextView name;
        TextView subtitle;

        // get reference to ui
        if (headerType == HeaderType.WIDE) {
            image = (ImageView) headerView.findViewById(ResourceIds.header_wide_image);
            overlayImage = (ImageView) headerView.findViewById(ResourceIds.header_wide_zoom_icon);
            name = (TextView) headerView.findViewById(ResourceIds.header_title);
            subtitle = (TextView) headerView.findViewById(ResourceIds.header_subtitle);
        } else if (headerType == HeaderType.TITLE) {
            // for title header type there is no image, therefore it is removed
            image = null;
            // TITLE layouts have no image, so the image field is nulled and loadBackgroundImage
            // does nothing.
            headerView.findViewById(ResourceIds.header_image_container).setVisibility(View.GONE);
            headerView.findViewById(ResourceIds.header_image_frame).setVisibility(View.GONE);

            name = (TextView) headerView.findViewById(ResourceIds.header_title);
            subtitle = (TextView) headerView.findViewById(ResourceIds.header_subtitle);
        } else {
            image = (ImageView) headerView.findViewById(ResourceIds.header_image);
            overlayImage = (ImageView) headerView.findViewById(ResourceIds.header_zoom_icon);

            name = (TextView) headerView.findViewById(ResourceIds.header_title);
            subtitle = (TextView) headerView.findViewById(ResourceIds.header_subtitle);
        }

        if (isSectionType(ItemKind.EVENT)) {
            if (AppConfig.isDetailsHeaderCategoryColorEnabled()) {
                EventCategory category = ((Event) model).getColoredCategory();
                if (category != null) {
                    final String backgroundColor = category.getBackgroundColor();
                    final String textColor = category.getTextColor();
                    if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                        final TextView categoryName = (TextView) headerView.findViewById(ResourceIds.header_category_label);
                        if (categoryName != null) {
                            // Colours that do not parse are skipped one by one, but the label is
                            // still shown with the category name.
                            final Integer hexBackgroundColor = ViewUtil.parseHexColor(backgroundColor);
                            if (hexBackgroundColor != null) {
                                categoryName.setBackgroundColor(hexBackgroundColor);
                            }
                            final Integer hexTextColor = ViewUtil.parseHexColor(textColor);
                            if (hexTextColor != null) {
                                categoryName.setTextColor(hexTextColor);
                            }
                            categoryName.setText(category.name());
                            categoryName.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (isSectionType(ItemKind.INDEX)) {
            // INDEX sections assume an EventType model; the category label is shown whatever the
            // category colour setting.
            EventTypeCategory category = ((EventType) model).getColoredCategory(getContext());
            if (category != null) {
                final String backgroundColor = category.getBackgroundColor();
                final String textColor = category.getTextColor();
                if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                    final TextView categoryName = (TextView) headerView.findViewById(ResourceIds.header_category_label);
                    if (categoryName != null) {
                        final Integer hexBackgroundColor = ViewUtil.parseHexColor(backgroundColor);
                        if (hexBackgroundColor != null) {
                            categoryName.setBackgroundColor(hexBackgroundColor);
                        }
                        final Integer hexTextColor = ViewUtil.parseHexColor(textColor);
                        if (hexTextColor != null) {
                            categoryName.setTextColor(hexTextColor);
                        }
                        categoryName.setText(category.name());
                        categoryName.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // set the name (should always exist)
        name.setText(model.name());

        // set the gravity
        name.setGravity(gravity);

        // get the best possible subtitle to use
        String bestSubtitle = model.getSubtitle();
        // An empty subtitle falls back to the category names only when that option is enabled;
        // otherwise the subtitle view is hidden.
        if (TextUtils.isEmpty(bestSubtitle)) {
            // use categories as subtitle
            if (AppConfig.isDetailsSubtitleCategoriesShown()) {
                bestSubtitle = model.getCategoryNames();
            }
        }

        if (!TextUtils.isEmpty(bestSubtitle)) {
            subtitle.setText(bestSubtitle);
            subtitle.setGravity(gravity);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            // hide the element
            subtitle.setVisibility(View.GONE);
        }

        // Only the WIDE header shows the zoom overlay for the full-size image.
        loadBackgroundImage(headerType == HeaderType.WIDE);
        // a header view without a parent gets wrapped with the edit profile button
        if(headerView.getParent() == null) {
            // Show Import profile button
            headerView = wrapWithEditBanner(headerView);
        }

        // The banner is added once; a rebind keeps the banner already in the container.
        if (model.isType("attendee") && isOwnProfile()) {
            addEditBanner(headerView);
        }

        // apply css item style
        ViewUtil.applyItemStyle(activityRef.get(), headerView,"", "", ResIdsFirst.details_header_background, ResIdsFirst.details_header_text_color);
        return headerView;
    }

    /**
     * Set bitmap
     *
     * @param bitmap bitmap to be set as background
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A bitmap set before the view exists is kept and stops loadBackgroundImage from loading
        // urls later.
        if (this.image != null) {
            this.image.setImageBitmap(this.bitmap);
        }
    }

    @Override
    public void refresh() {
        // The model is reset first so the rebind reads current names and image urls.
        model.reset();
        // re-bind header so the current pictures are used
        if (view != null) {
            HeaderType headerType = getHeaderType();
            bindHeader(headerType, view, getTextGravity(headerType));
        }
        super.refresh();
    }

    @Override
    public boolean hasMargins() {
        // the header details section item
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean showsBorder() {
        // do not show border
        return false;
    }
}
