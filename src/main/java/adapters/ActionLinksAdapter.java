package adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.ActionLink.ActionType;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.ModelBase;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.ResizableImageView;
import com.selbero.azimov.view.VideoView2;
import app.config.SemanticStrings;
import app.events.Nav;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import app.model.types.FragmentMode;
import org.json.JSONException;
import org.json.JSONObject;
import app.push3.PushModule;
import app.res2.ConfigKeys;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens2.AboutFragment;
import app.screens2.SectionListFragment;
import app.sync.FeatureRestrictions;
import app.game.GameApi;
import app.game.TrackingEvent;
import app.ui.details.FragmentHost;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ImageLoader;
import app.util.ReplaceInfoUtil;

/**
 * Adapter for the Action Links section
 */
public class ActionLinksAdapter extends CursorAdapter {
    private Context context;
    private LayoutInflater inflater;
    private FragmentActivity activity;
    private SectionListFragment.OnSectionClickListener clickListener;
    private boolean hidePictures;

    /**
     * Holds the badge subscriptions added in bindView; each is removed when its row view is
     * bound again.
     */
    protected io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
    private boolean showLocked;
    private boolean showHidden;

    /**
     * Creates the adapter
     *
     * @param host          the host
     * @param c             the data cursor
     * @param hidePictures  hide pictures
     * @param clickListener the click listener
     */
    public ActionLinksAdapter(FragmentHost host,
                              Cursor c,
                              boolean hidePictures,
                              SectionListFragment.OnSectionClickListener clickListener) {
        // autoConnect is false, so this adapter does not requery or observe the cursor on its own;
        // the owner must swap in a fresh cursor when the data changes.
        super(host.getActivity(), c, false);
        this.inflater = LayoutInflater.from(host.getActivity());
        // Views built in createTile, createActionView and createVideoView use the application
        // context, while inflation of rows uses the activity; dialogs and URL openers below rely
        // on the activity field.
        this.context = Controller.getAppContext();
        this.activity = host.getActivity();
        this.clickListener = clickListener;
        this.hidePictures = hidePictures;


        // Both flags are computed once from the host's mode and passed to every child query, so a
        // layout change needs a new adapter to take effect.
        final FragmentMode fragmentMode = host.getOptions();
        showLocked = AppUtil.isTabletNotMasterDetail(activity, fragmentMode);
        showHidden = AppUtil.isPortraitSinglePane(activity, fragmentMode);
    }

    /**
     * Return the size of the margin to apply to the tile
     *
     * @return the margin size
     */
    private int getMarginSize() {
        return ThemeResources.DimenBuilder
                .create(context)
                .withDefaultRes(ConfigKeys.tileMargin)
                .getInt();
    }

    /**
     * Return a tile view to display an Action Link
     *
     * @param actionLink the action link
     * @return the tile view
     */
    private View createTile(final ActionLink actionLink) {
        // Create and inflate the tile view
        View tile = View.inflate(context, LayoutRes.actionLinkTile, null);

        // The content description is set to the picture URL first; when a picture is present the
        // tile's own description is later set to the title.
        ResizableImageView imageView = (ResizableImageView) tile.findViewById(ResourceIds.tileImage);
        imageView.setContentDescription(actionLink.pictureUrl);

        // Set the image aspect ratio based on value for pictureSize
        if (!TextUtils.isEmpty(actionLink.pictureSize)) {
            // pictureSize fixes the image's aspect ratio before loading, so the tile keeps its
            // height while the image is still downloading.
            imageView.setFixedRatioFromString(actionLink.pictureSize);
        }

        // Get the default drawable, and set in as the placeholder while the
        // image gets downloaded
        Drawable placeholder = ThemeResources.DrawableBuilder
                .create(context)
                .withResource(ResIdsSecond.tilePlaceholder)
                .build();

        // Try to load and display the image resource, if defined
        if (!TextUtils.isEmpty(actionLink.pictureUrl)) {
            ImageLoader
                    .load(imageView, actionLink.pictureUrl)
                    .placeholder(placeholder)
                    .show();

        } else {
            // Set the placeholder
            imageView.setImageDrawable(placeholder);
        }

        // Setup title view
        TextView titleView = (TextView) tile.findViewById(ResourceIds.tileTitle);
        TextView detailsView = (TextView) tile.findViewById(ResourceIds.details);
        // The title is drawn as text only when there is no picture; with a picture the title goes
        // into the tile's content description for accessibility instead.
        if (TextUtils.isEmpty(actionLink.pictureUrl)) {
            titleView.setText(actionLink.title);
            titleView.setTextColor(ThemeResources.getColorRes(context, ResIdsFirst.tileTitleColor));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            tile.setContentDescription(actionLink.title);
        }
        detailsView.setVisibility(View.GONE);

        // Add click action, if clickable
        if (actionLink.actionType != ActionType.BLANK) {
            tile.setClickable(true);
            tile.setOnClickListener(clicked -> ActionLinksAdapter.this.onTileClick(actionLink, clicked));
        } else {
            // A blank tile must lose its click listener and foreground selector, otherwise it
            // would still show press feedback while doing nothing.
            if (tile instanceof FrameLayout) {
                // Remove the foreground selector for blank action links
                ((FrameLayout) tile).setForeground(null);
            }
            tile.setOnClickListener(null);
            tile.setClickable(false);
        }

        // Setup the required layout params to show the tile
        LinearLayout.LayoutParams tileLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Add margin to the left and the top
        int margin = getMarginSize();
        // Only the left and top margins are set; the right and bottom edges come from the padding
        // bindView puts on the container, so tiles stay evenly spaced.
        tileLayoutParams.setMargins(margin, margin, 0, 0);

        tile.setLayoutParams(tileLayoutParams);

        return tile;
    }

    /**
     * Create the view for the given action link
     *
     * @param actionLink the action link
     * @return the view
     */
    private View createActionView(final ActionLink actionLink) {
        View rootView;

        // ROW and COLUMN are containers: a ROW lays its children side by side, a COLUMN stacks
        // them and is itself weighted inside its parent row.
        if (actionLink.actionType == ActionType.ROW
                || actionLink.actionType == ActionType.COLUMN) {
            // Create the container layout
            LinearLayout base = new LinearLayout(context);
            base.setOrientation(actionLink.actionType == ActionType.ROW ?
                    LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            rootView = base;

            ViewGroup.LayoutParams layoutParams;
            if (actionLink.actionType == ActionType.COLUMN) {
                // For a COLUMN the action value is its layout weight, e.g. "2" makes it twice as
                // wide as a sibling of weight 1; any empty or non-digit value falls back to 1.
                int weight = 1;
                if (!TextUtils.isEmpty(actionLink.actionValue)
                        && TextUtils.isDigitsOnly(actionLink.actionValue)) {
                    // isDigitsOnly admits digit strings too long for an int, in which case
                    // parseInt throws.
                    weight = Integer.parseInt(actionLink.actionValue);
                }

                // Zero width with a weight lets the parent row share its width between columns by
                // weight.
                layoutParams = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) layoutParams).weight = weight;

            } else {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Get the child actions and create them recursively
            Cursor cursor = ActionLink.queryForParent(context, actionLink.serial, showLocked, showHidden);
            while (cursor.moveToNext()) {

                // Iterate over the child actions and create view for each
                base.addView(createActionView(new ActionLink(cursor)));
            }
            // The child cursor is closed here after the loop; an exception while building a child
            // would skip this close.
            cursor.close();
            base.setLayoutParams(layoutParams);

        } else if (actionLink.actionType == ActionType.HTMLTILE) {
            WebView webView = new WebView(context);
            // Relative references in the HTML resolve against the app's asset folder.
            webView.loadDataWithBaseURL("file:///android_asset/", actionLink.actionValue, "text/html", "utf-8", null);
            rootView = webView;

        } else if (actionLink.pictureUrl.contains(".mp4")) {
            // Handle videos
            rootView = createVideoView(actionLink);

        } else {
            rootView = createTile(actionLink);
        }
        return rootView;
    }

    /**
     * Return a view to display and play a video
     *
     * @param actionLink the action link representing the video
     * @return the view
     */
    private View createVideoView(final ActionLink actionLink) {
        // Return a view with VideoView to playback videos
        final VideoView2 videoView = new VideoView2(context);

        // Setup the layout params for the video view
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        videoView.setLayoutParams(layoutParams);

        // Add margin
        int margin = getMarginSize();
        layoutParams.setMargins(margin, margin, margin, margin);

        // Set the video url and content description
        videoView.setVideo(actionLink.pictureUrl);
        videoView.setContentDescription(actionLink.title);

        // Video clicks go through the same tracking and click handling as tiles.
        videoView.setOnClickListener(clicked -> ActionLinksAdapter.this.onVideoClick(actionLink, clicked));

        return videoView;
    }

    /**
     * Event handler method for when the user clicks the tile for a banner.
     *
     * @param actionLink the selected action link
     * @param clicked    the view that was clicked
     */
    private void onBannerClick(ActionLink actionLink, View clicked) {
        trackClick(clicked, actionLink);
    }

    /**
     * Open the HTML Action Link
     *
     * @param url the url
     */
    protected void openHtml(String url) {
        AppUtil.LinkOpener.forTitle(activity, url).open();
    }

    /**
     * Display the count and make the badge visible
     *
     * @param badge the badge TextView
     * @param count the count to show
     */
    private static void showBadgeCount(TextView badge, Integer count)
            throws Exception {
        // Unboxing count throws if the stream emits null. A zero count hides the badge rather than
        // showing "0".
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.format(Locale.getDefault(), "%d", count));
        } else {
            // Hide the badge
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Hide the badge view
     *
     * @param badge     the badge TextView
     * @param throwable the throwable
     */
    private static void hideBadge(TextView badge, Throwable throwable) throws Exception {
        // Hide the badge
        badge.setVisibility(View.GONE);
    }

    /**
     * event handler method that shows an error dialog when items are disabled
     *
     * @param context the context to show the dialog in
     * @param v       the view that was clicked
     */
    private static void showErrorDialog(final Context context, final View v) {
        // The dialog only explains why the item is disabled; OK just dismisses it.
        new AlertDialog.Builder(context)
                .setTitle(SemanticStrings.getActionLinksDisabledTitle())
                .setMessage(SemanticStrings.getActionLinksDisabledMessage())
                .setPositiveButton(StringRes.ok, null)
                .create().show();
    }

    /**
     * Handle clicking on an item
     *
     * @param actionLink the action link
     * @param clicked    the view that was clicked
     */
    private void onItemClick(ActionLink actionLink, View clicked) {

        // Tracking also performs the action, so every click here opens its target whether or not
        // the listener is told.
        trackClick(clicked, actionLink);

        // Only notify the listener if the secondary pane is shown
        if (AppUtil.isSecondaryPaneShown(activity)) {

            // Display the web fragment for the selected item
            clickListener.onItemClicked(clicked);
        }
    }

    /**
     * Event handler method for when the user clicks the tile for a regular action link
     *
     * @param actionLink the selected action link
     * @param clicked    the view that was clicked
     */
    private void onTileClick(ActionLink actionLink, View clicked) {
        trackClick(clicked, actionLink);
    }

    /**
     * Event handler method for when the user clicks the video view
     *
     * @param actionLink the selected action link
     * @param clicked    the view that was clicked
     */
    private void onVideoClick(ActionLink actionLink, View clicked) {
        trackClick(clicked, actionLink);
    }

    /**
     * Dismiss PDF Progress and launch PDF in appropriate Android Application
     *
     * @param progressDialog the progress dialog to dismiss
     * @param pdf            the pdf file to open
     */
    private void dismissAndOpen(ProgressDialog progressDialog, File pdf) {
        progressDialog.dismiss();
        if (pdf != null) {
            AppUtil.openPdf(context, pdf);
        }
    }

    /**
     * Called when the PDF download finished; dismisses the dialog and opens
     * the file on the UI thread
     *
     * @param progressDialog the progress dialog to dismiss
     * @param url            the url the PDF was downloaded from
     * @param pdf            the downloaded file
     */
    private void onDownloadComplete(final ProgressDialog progressDialog, final String url,
                                    final File pdf, final String md5, final boolean success) {
        // The download callback may run off the main thread, and the dialog must be dismissed on
        // the UI thread. A null file only dismisses the dialog.
        AppUtil.runOnUiThread(() -> dismissAndOpen(progressDialog, pdf));
    }

    /**
     * Update the progress in the progress dialog
     *
     * @param bytesRead  bytes read so far
     * @param totalBytes the total number of bytes to read
     */
    private static void updateProgress(long bytesRead, long totalBytes) {
        ProgressDialog p = FileCacher.progressDialog;
        if (p != null) {
            // Converts to a percentage, e.g. 512 of 2048 bytes gives 25. A totalBytes of 0 divides
            // by zero.
            p.setProgress((int) (100L * bytesRead / totalBytes));
        }
    }

    /**Track a click event to analytics
     * @param clicked    the view that was clicked
     * @param actionLink the clicked action link
     */
    private void trackClick(View clicked,final ActionLink actionLink){
        HashMap<String,Object> data  = new HashMap<>();
        // Only the serial is sent with the event; the action itself runs right after in
        // handleClick.
        data.put("serial", actionLink.serial);
        GameApi.getInstance().postWithData(TrackingEvent.ACTION_LINK,data);
        handleClick(clicked,actionLink);
    }

    /**
     * Open settings page
     */
    private void openSettings() {
        ReplaceInfoUtil.post(new Nav("/settings"));
    }

    /**
     * Open PDF in new Android Application
     *
     * @param url the PDF url
     */
    protected void openPdf(String url) {
        // The dialog is not cancelable and is published through FileCacher so the progress
        // callback can reach it.
        ProgressDialog progressDialog = new ProgressDialog(activity) {

            // Disable search for this dialog
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        progressDialog.setTitle(StringRes.pdfProgressTitle);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        FileCacher.progressDialog = progressDialog;
        progressDialog.show();
        FileCacher.download(context, url, false, null,
                (url1, pdf, md5, success) -> onDownloadComplete(progressDialog, url1, pdf, md5, success),
                (bytesRead, totalBytes) -> updateProgress(bytesRead, totalBytes));
    }

    /**
     * Handle the appropriate action based on the selected item's data
     *
     * @param actionLink the action link to handle
     */
    protected void handleClick(final View view, final ActionLink actionLink) {
        // Types that need a value are matched only when actionValue has text; a link of such a
        // type with an empty value does nothing when clicked.
        if (actionLink.actionType == ActionType.YOUTUBE
                && AppUtil.hasText(actionLink.actionValue)) {
            // Open Youtube
            ModelBase.raiseVolumeAndShow(activity, actionLink.actionValue);

        } else if ((actionLink.actionType == ActionType.WEBSITE
                || actionLink.actionType == ActionType.BANNER)
                && AppUtil.hasText(actionLink.actionValue)) {
            // Open URL
            openUrl(actionLink.actionValue, actionLink.title);

        } else if (actionLink.actionType == ActionType.HTML
                && AppUtil.hasText(actionLink.actionValue)) {
            // Open HTML
            openHtml(actionLink.actionValue);

        } else if (actionLink.actionType == ActionType.PDF
                && AppUtil.hasText(actionLink.actionValue)) {
            // Open PDF
            openPdf(actionLink.actionValue);

        } else if (actionLink.actionType == ActionType.ABOUTUS) {
            // Open About Us page
            openAboutUs();

        } else if (actionLink.actionType == ActionType.SUBGROUP) {
            // Start the sub-action links list
            final Nav fold = new Nav("/action_links");
            // The parent reference makes the new list show only the children of this link.
            fold.setParentRef(actionLink.serial);
            ReplaceInfoUtil.post(fold);

        } else if (actionLink.actionType == ActionType.EMAIL) {
            sendEmail(actionLink.actionValue);

        } else if (actionLink.actionType == ActionType.UAINBOX) {
            openRichPush();

        } else if (actionLink.actionType == ActionType.APP_PREFERENCES) {
            openSettings();

        } else if (actionLink.actionType == ActionType.RATE_THIS_APP) {
            AboutFragment.rateApp(activity);

        } else if (actionLink.actionType == ActionType.TELL_A_FRIEND) {
            AboutFragment.showSupportDialog(activity);

        } else if (actionLink.actionType == ActionType.SEND_FEEDBACK) {
            AboutFragment.sendFeedback(activity);

        }
    }

    /**
     * Open Rich Push Messages Fragment
     */
    protected void openRichPush() {
        ReplaceInfoUtil.post(new Nav("/richpush"));
    }

    /**
     * Open the URL, prepending the deep link scheme to relative paths
     *
     * @param url   the url to open
     * @param title the title
     */
    protected void openUrl(String url, String title) {
        String link;
        if (!TextUtils.isEmpty(url)) {
            // If relative path, prepend the deep link scheme
            link = url;
            if (link.startsWith("/")) {
                link = context.getString(StringRes.deepLinkScheme)
                        + "://" + url;
            }

            // Open the url
            AppUtil.LinkOpener.forUrl(activity, link).withQueryParam(title).open();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Setup the action links tile layout
        ViewGroup actionLinks = (ViewGroup) view.findViewById(ResourceIds.actionLinks);

        // Rows inflated without the container are left as they are.
        if (actionLinks == null) {
            // if parent tile is null, then the expected view isn't here
            return;
        }

        // Setup row layout, that holds the tile
        ViewGroup actionLinkRow = (ViewGroup) view.findViewById(ResourceIds.actionLinkRow);

        // Setup image view
        ImageView imageView = (ImageView) view.findViewById(ResourceIds.image);

        // Setup chevron view, used to notify that a click will navigate
        // to a menu action
        View chevron = view.findViewById(ResourceIds.chevron);

        // Setup picture view
        ImageView pictureView = (ImageView) view.findViewById(ResourceIds.picture);

        // Setup details view
        TextView detailsView = (TextView) view.findViewById(ResourceIds.details);

        // Views are recycled, so children and visibility from the previous bind must be cleared
        // before this row is set up.
        actionLinks.removeAllViews();
        actionLinks.setVisibility(View.GONE);

        // Drop the badge subscription and count left from the previous bind
        TextView oldBadge = (TextView) view.findViewById(ResourceIds.badge);
        if (oldBadge != null) {
            if (oldBadge.getTag() instanceof io.reactivex.disposables.Disposable) {
                subscriptions.remove((io.reactivex.disposables.Disposable) oldBadge.getTag());
            }
            oldBadge.setTag(null);
            oldBadge.setVisibility(View.GONE);
        }

        // Set padding for margin around tiles
        int padding = getMarginSize();
        // The right padding pairs with the tiles' left margins; bottom padding is added only on
        // the last row so the list ends with the same gap.
        actionLinks.setPadding(0, 0, padding, cursor.isLast() ? padding : 0);

        actionLinkRow.setVisibility(View.VISIBLE);
        chevron.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        final ActionLink actionLink = new ActionLink(cursor);

        // Default to normal access; this gets updated below if an
        // access restriction applies
        FeatureRestrictions.AccessState accessState = FeatureRestrictions.AccessState.NORMAL;

        // A restriction applies only when both the restriction and its effect are given; otherwise
        // the row keeps normal access.
        if (AppUtil.hasText(actionLink.accessRestriction) && AppUtil.hasText(actionLink.accessEffect)) {
            accessState = FeatureRestrictions.getInstance().getAccessState(
                    this.context,
                    actionLink.accessRestriction,
                    actionLink.accessEffect);
        }

        final ActionType actionType = actionLink.actionType;
        if (actionType == ActionType.BANNER) {
            // Show the banner image, if available
            Drawable banner = ThemeResources
                    .DrawableBuilder
                    .create(context)
                    .withResource(ResIdsSecond.bannerImage)
                    .build();
            if (banner != null) {
                imageView.setImageDrawable(banner);
                imageView.setVisibility(View.VISIBLE);
            }

            detailsView.setVisibility(View.INVISIBLE);
            actionLinkRow.setVisibility(View.GONE);

            pictureView.setVisibility(View.INVISIBLE);
            chevron.setVisibility(View.GONE);

            view.setContentDescription(actionLink.title);

            // Set listener to track the click and open the target url
            view.setOnClickListener(clicked ->
                    ActionLinksAdapter.this.onBannerClick(actionLink, clicked));

        } else if (actionType == ActionType.ROW) {
            // A ROW draws its tiles directly, so the row background is removed to let the tiles'
            // margins show through.
            ResourceHelper.setBackground(view, null);
            view.setBackgroundColor(Color.TRANSPARENT);

            actionLinks.setVisibility(View.VISIBLE);
            actionLinkRow.setVisibility(View.GONE);

            view.setContentDescription(actionLink.title);

            chevron.setVisibility(View.GONE);
            actionLinks.addView(createActionView(actionLink));

        } else if (accessState == FeatureRestrictions.AccessState.HIDDEN) {
            // Hide the row content
            chevron.setVisibility(View.GONE);
            actionLinkRow.setVisibility(View.GONE);
            view.setOnClickListener(null);


        } else {
            // Show details for go to any other action
            detailsView.setText(actionLink.title);
            detailsView.setVisibility(View.VISIBLE);

            if (!hidePictures) {
                pictureView.setVisibility(View.VISIBLE);

                // Try to load and display the image resource, if defined
                String pictureUrl = cursor.getString(
                        cursor.getColumnIndexOrThrow("picture_url_android"));

                // Get the default drawable, and set in as the placeholder while the
                // image gets downloaded
                Drawable icon = getIconDrawable(context, actionLink);

                // The literal value "blank" hides the picture entirely, unlike an empty value,
                // which shows the matched icon.
                if ("blank".equals(pictureUrl)) {
                    pictureView.setVisibility(View.GONE);

                } else if (AppUtil.hasText(pictureUrl)) {
                    // Anything not starting with "http" is treated as a drawable resource name,
                    // falling back to the icon when no resource matches.
                    if (pictureUrl.startsWith("http")) {
                        ImageLoader
                                .load(pictureView, pictureUrl)
                                .placeholder(icon)
                                .show();
                    } else {
                        // Load the drawable from the resources
                        Drawable resourceDrawable = ResourceHelper.getDrawableByName(context, pictureUrl);
                        if (resourceDrawable != null) {

                            // Set the picture resource
                            pictureView.setImageDrawable(resourceDrawable);
                        } else {

                            // Set the icon drawable
                            pictureView.setImageDrawable(icon);
                        }
                    }
                } else {
                    // Set the icon drawable
                    pictureView.setImageDrawable(icon);
                }

            } else {
                // Hide the picture view completely
                pictureView.setVisibility(View.GONE);
            }

            if (actionLink.actionType == ActionType.UAINBOX) {
                // Show inbox badge
                final TextView badge = ((TextView) view.findViewById(ResourceIds.badge));
                badge.setVisibility(View.VISIBLE);

                // The subscription is kept on the badge so the next bind of this view disposes it.
                io.reactivex.disposables.Disposable badgeSubscription = ProductCore.getInstance()
                        .getComponent(PushModule.class)
                        .getPushProvider()
                        .getMessages()
                        .execute()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(count -> showBadgeCount(badge, count),
                                throwable -> hideBadge(badge, throwable));
                badge.setTag(badgeSubscription);
                subscriptions.add(badgeSubscription);
            }

            // A disabled link stays visible but its click shows the error dialog instead of
            // running the action.
            if (accessState == FeatureRestrictions.AccessState.DISABLED) {
                view.setOnClickListener(clicked -> ActionLinksAdapter.this.showErrorDialog(context, clicked));
            } else {
                // Set listener to show item detail
                view.setOnClickListener(clicked -> ActionLinksAdapter.this.onItemClick(actionLink, clicked));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflate the row layout
        return inflater.inflate(LayoutRes.actionLinkItem, null);
    }

    /**
     * Open the about us fragment
     */
    protected void openAboutUs() {

        ReplaceInfoUtil.post(new Nav("/about"));
    }

    /**
     * Send email to the given address which is in a JSON string format.
     *
     * @param json {"email": ..., "subject": ..., "body": ...}
     */
    protected void sendEmail(String json) {
        // If parsing fails partway, fields already read are kept and the rest stay empty; the
        // email composer opens in every case.
        String email = "";
        String subject = "";
        String body = "";
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                email = jObject.getString("email");
                subject = jObject.getString("subject");
                body = jObject.getString("body");
            } catch (JSONException e) {
                AppLog.error("ActionLinksAdapter", "Unable to parse email json");
            }
        }

        AppUtil.sendEmail(context, new String[]{email}, subject, body, null, null);
    }

    /**
     * Return the appropriate icon based on the action link. This performs some
     * basic matching based on the title and action type.
     *
     * @param context    the context to use to get the drawable
     * @param actionLink the action link for which to return the icon
     * @return the icon to display
     */
    protected Drawable getIconDrawable(Context context, ActionLink actionLink) {
        // Title matching comes before type checks, so a title containing "about" gets the about
        // icon whatever its type. The title must not be null.
        String title = actionLink.title.toLowerCase();
        int iconId;
        if (title.contains("youtube") || actionLink.actionType == ActionType.YOUTUBE) {
            iconId = ResIdsSecond.iconYoutube;

        } else if (title.contains("twitter") || title.contains("tweet")
        ) {
            iconId = ResIdsSecond.iconTwitter;

        } else if (title.contains("about") || actionLink.actionType == ActionType.ABOUTUS) {
            iconId = ResIdsSecond.iconAbout;

        } else if (title.contains("facebook")) {
            iconId = ResIdsSecond.iconFacebook;

        } else if (actionLink.actionType == ActionType.EMAIL
                || actionLink.actionType == ActionType.UAINBOX) {
            iconId = ResIdsSecond.iconEmail;

        } else if (actionLink.actionType == ActionType.RSS) {
            iconId = ResIdsSecond.iconRss;

        } else if (actionLink.actionType == ActionType.AURASMA) {
            iconId = ResIdsSecond.iconAurasma;

        } else if (title.matches("(l|L)inked.*(i|I)n.*")) {
            iconId = ResIdsSecond.iconLinkedIn;

        } else if (title.matches("(?i).*Instagram.*")) {
            iconId = ResIdsSecond.iconInstagram;

        } else if (actionLink.actionType == ActionType.APP_PREFERENCES ) {
            iconId = ResIdsSecond.iconSettings;

        } else if (actionLink.actionType == ActionType.RATE_THIS_APP ) {
            iconId = ResIdsSecond.iconRate;

        } else if (actionLink.actionType == ActionType.TELL_A_FRIEND ) {
            iconId = ResIdsSecond.iconTellAFriend;

        } else if (actionLink.actionType == ActionType.SEND_FEEDBACK ) {
            iconId = ResIdsSecond.iconFeedback;

        } else {
            iconId = ResIdsSecond.iconDefault;
        }
        return ThemeResources
                .DrawableBuilder
                .create(context)
                .withResource(iconId)
                .build();
    }

}
