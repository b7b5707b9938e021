/*
 * Builds the About screen as a list of views inside one ConcatAdapter, in the order given by a
 * JSON array of section descriptors from AppConfig. setupListView maps each section's type string
 * to an integer code, then the code to an add method that appends an image, an HTML text block, or
 * a clickable card. Card clicks go to the static helpers, which open links, compose emails, open
 * the store or start a share chooser. The showIcons field is set at the start of setupListView,
 * before any add method runs, and most card builders read it. If no recognised section is added, a
 * fixed image, action list and text layout is used instead.
 */
package app.screens2;

import tos.TermsOfServiceConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.SupportDialog;

import app.game.GameApi;
import app.game.TrackingEvent;

import app.config.AppConfig;
import app.config.MapDefaults;

import app.events.Nav;

import app.res2.BoolResIds;
import app.res2.ClassNameHelper;
import app.res2.ConfigKeys;
import app.res2.ResIdsSecond;
import app.res2.StringRes;

import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.AppUtil.LinkOpener;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;
import app.util.ViewUtil.CardBuilder;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;
import com.pritelor.core.model.DebugInfoKt;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.ThemeResources.DimenBuilder;
import com.selbero.azimov.model.ThemeResources.DrawableBuilder;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.loader.content.Loader;
import concat.ConcatAdapter;

/**
 * Fragment to show information and actions about the application in general
 */
public class AboutFragment extends BaseNavFragment {
    /**
     * Decides whether cards get an icon. setupListView overwrites it on every call from
     * AppConfig.isDetailsHeaderPictureZoomIconEnabled(), so this initial false only applies if an
     * add method runs before that.
     */
    boolean showIcons = false;

    // Opens the website
    private void openWebsite() {
        // The link opens only when ApiSigning.requireNetwork() returns true. An empty website_url
        // string also does nothing, so a build can hide the link by leaving the resource blank.
        if (ApiSigning.requireNetwork()) {
            String url = getString(StringRes.website_url);

            if (!TextUtils.isEmpty(url)) {
                AppUtil.openLink(getActivity(), url);
            }
        }
    }

    /**
     * Opens the store to rate the app
     *
     * @param context the context
     */
    public static void rateApp(Activity context) {
        // Both the store launch and the ABOUT_RATE tracking event are gated on requireNetwork().
        // When it returns false, nothing opens and nothing is tracked.
        if (ApiSigning.requireNetwork()) {
            AppUtil.openStoreForApp(context, context.getString(StringRes.rate_this_app) + "...");

            // track
            GameApi.getInstance().post(TrackingEvent.ABOUT_RATE);
        }
    }

    /**
     * Composes a feedback email
     *
     * @param context the context
     */
    public static void sendFeedback(Context context) {
        // Both feedback templates pass through ClassNameHelper.resolve before use. The text from
        // getFeedbackBody is later suffixed with debug info and becomes the email body. The text
        // from getFeedbackSubject becomes the email subject.
        final String subjectText = ClassNameHelper.resolve(MapDefaults.getFeedbackBody());
        String recipient = ClassNameHelper.resolve(MapDefaults.getFeedbackSubject());

        // The debug info comes from the AppInfo component of CoreModel. CoreModel must already
        // have an AppInfoProvider registered, or this chain fails before any email is composed.
        String d = DebugInfoKt.buildDebugInfo(CoreModel.getInstance().getComponent(AppInfoProvider.class).getAppInfo());

        String subject = subjectText + d;
        String email = MapDefaults.getFeedbackEmail();

        // Arguments in order: a single-recipient array holding the feedback address, then the
        // resolved getFeedbackSubject text, then the body with debug info appended, then null,
        // then the localized send_feedback label.
        AppUtil.sendEmail(context, new String[]{email}, recipient, subject, null, context.getString(StringRes.send_feedback));

        // track
        GameApi.getInstance().post(TrackingEvent.ABOUT_SEND_FEEDBACK);
    }

    /**
     * Shows the support dialog
     *
     * @param context the context
     */
    @Deprecated
    public static void showSupportDialog(Activity context) {
        // The caller must pass an activity that is a FragmentActivity, since the cast throws
        // otherwise. The dialog is shown with an empty fragment tag.
        new SupportDialog().show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    /**
     * Shares the app through a chooser
     *
     * @param context the context
     */
    public static void shareApp(Activity context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Reads the same AppInfo component used by the feedback and support emails. getEvent()
        // must be non-null for the title lookup on the next line.
        AppInfo appInfo = CoreModel.getInstance().getComponent(AppInfoProvider.class).getAppInfo();

        String event = appInfo.getEvent().getTitle();
        String content;
        String subject;

        // When both an account id and an event group exist, the shared text uses share_text_event
        // with the event title, account id and group. Otherwise it uses share_text_app with the
        // title and this package name. The subject line is the same in both branches.
        if (appInfo.getAccountId() != null && appInfo.getEventGroup() != null) {
            content = String.format(context.getString(StringRes.share_subject), event);
            subject = String.format(context.getString(StringRes.share_text_event), event,
                    appInfo.getAccountId(), appInfo.getEventGroup());

        } else {
            content = String.format(context.getString(StringRes.share_subject), event);
            // This branch formats with the global application context from Controller rather than
            // the passed activity. The package name still comes from the activity.
            subject = String.format(Controller.getAppContext().getString(StringRes.share_text_app), event, context.getPackageName());
        }

        // Despite the local names, the formatted share text goes into EXTRA_TEXT and the
        // share_subject string goes into EXTRA_SUBJECT. The chooser below is created with a null
        // title.
        sendIntent.putExtra(Intent.EXTRA_TEXT, subject);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, content);
        context.startActivity(Intent.createChooser(sendIntent, null));
    }

    /**
     * Unlike openWebsite, this performs no requireNetwork() check. It only skips opening when
     * terms_of_service_url is empty.
     */
    private void showTermsMessage(Context context) {
        String url = context.getString(StringRes.terms_of_service_url);

        if (!TextUtils.isEmpty(url)) {
            LinkOpener.forUrl(getActivity(), url).open();
        }
    }

    /**
     * Composes an email containing the app and event codes
     *
     * @param context the context
     */
    public static void sendSupportEmail(Context context) {

        // Builds a support email to dpo_email. Its body is three blank lines, a separator, then
        // the app code and event code taken from AppInfo, so replies can be matched to an install.
        // The whole body is passed through ClassNameHelper.resolve.
        AppInfo appInfo = CoreModel.getInstance().getComponent(AppInfoProvider.class).getAppInfo();

        String email = context.getString(StringRes.dpo_email);
        String subject = ClassNameHelper.resolve(MapDefaults.getDpoEmailSubject());
        String cancel = context.getString(StringRes.contact_dpo);

        String body = ClassNameHelper.resolve("\n\n\n----\nApp Code: " + appInfo.getAppCode() + "\nEvent Code: " + appInfo.getEventCode());
        AppUtil.sendEmail(context, new String[]{email}, subject, body, null, cancel);

    }

    // Opens the data protection contact link
    private void openPrivacyPolicy(Context context) {
        String url = context.getString(StringRes.dpo_url);

        if (!TextUtils.isEmpty(url)) {
            AppUtil.openLink(getActivity(), url);
        }
    }


    /**
     * Appends the standard action cards in a fixed order: settings, rate, tell a friend, feedback,
     * powered by, then terms and DPO email. Each card is gated by its own AppConfig flag. A null
     * title makes every add method fall back to its default string.
     */
    private void addSocialItems(ConcatAdapter root) {
        if (app.config.AppConfig.isAboutAppSettingsShown()) {
            addSettingsItem(root, null);
        }

        if (app.config.AppConfig.isAboutRateAppShown()) {
            addRateItem(root, null);
        }

        if (app.config.AppConfig.isAboutTellAFriendShown()) {
            addTellAFriendItem(root, null);
        }

        if (app.config.AppConfig.isAboutSendFeedbackShown()) {
            addFeedbackItem(root, null);
        }

        if (app.config.AppConfig.isAboutPoweredByShown()) {
            addEventbaseItem(root, null);
        }

        // The terms card and the DPO email card share one switch, so enabling terms of service
        // also adds the contact email card.
        if (new TermsOfServiceConfig().isTermsOfServiceEnabled()) {
            addTermsItem(root, null);
            addEmailItem(root, null);
        }
    }

    /**
     * Adds a card that launches sendSupportEmail.
     */
    private void addEmailItem(ConcatAdapter root, String title) {
        Context context = getAppContext();

        // An empty or null title from the JSON section is replaced with the contact_dpo label. The
        // same pattern is repeated in each card builder.
        title = TextUtils.isEmpty(title) ? context.getString(StringRes.contact_dpo) : title;
        CardBuilder fb = CardBuilder.create(getActivity(), title);

        if (showIcons) {
            Drawable d = ThemeResources.getDrawable("ic_contact_data_protection_officer", true);
            fb.setIcon(d);
        }

        root.addView(fb.setOnClickListener(this::onEmailClick).build(), true);
    }

    /**
     * Same label and icon as addEmailItem, but the click opens dpo_url in a browser instead of
     * composing an email. Only the "contact_data_protection_officer_url" section reaches it.
     */
    private void addDpoUrlItem(ConcatAdapter root, String title) {
        Context context = getAppContext();

        title = TextUtils.isEmpty(title) ? context.getString(StringRes.contact_dpo) : title;
        CardBuilder fb = CardBuilder.create(getActivity(), title);

        if (showIcons) {
            Drawable d = ThemeResources.getDrawable("ic_contact_data_protection_officer", true);
            fb.setIcon(d);
        }

        root.addView(fb.setOnClickListener(this::onPrivacyClick).build(), true);
    }

    /**
     * Builds the text block from an optional header plus an optional device id line. Nothing is
     * added if both are empty. Example: header "About us" plus device id 42 gives "About us\n\n"
     * followed by the device_id string formatted with "42".
     */
    private void addInfoText(ConcatAdapter root) {
        String description = "";

        if (getResources().getBoolean(BoolResIds.show_device_id)) {
            try {
                String deviceId = AppUtil.getUniqueId(getActivity());
                // Shows only the absolute value of the UUID's upper 64 bits, as a decimal number,
                // rather than the full identifier.
                long id = Math.abs(UUID.fromString(deviceId).getMostSignificantBits());
                description += "";
                description += "\n\n";
                description += getString(StringRes.device_id, String.valueOf(id));
            } catch (NullPointerException e) {
                // If AppUtil.getUniqueId or UUID parsing throws NullPointerException, the hosting
                // activity is closed rather than showing the screen without an id.
                getActivity().finish();
            }
        }

        // Subclasses can override getHeaderText. A null return keeps only the device id part. The
        // header is placed before the device id, so the id lines follow it.
        String headerText = getHeaderText();
        if (headerText != null) {
            description = headerText + description;
        }

        if (!TextUtils.isEmpty(description)) {
            TextView descriptionView = new AzimovTextView(getActivity());

            ViewUtil.setHtmlText(description, descriptionView);
            // The added line spacing comes from the about_line_spacing dimen, with the multiplier
            // left at 1.0. Padding is 10 dp on every side, converted to pixels for the device
            // density.
            descriptionView.setLineSpacing(DimenBuilder.create(getActivity()).withDefaultRes(ConfigKeys.about_line_spacing).getFloat(), 1.0f);
            int padding = AppUtil.dpToPxByDensity(10);
            descriptionView.setPadding(padding, padding, padding, padding);
            root.addView(descriptionView);
        }
    }

    /**
     * The powered_by card opens website_url through openWebsite, so it shares that method's
     * network gate.
     */
    private void addEventbaseItem(ConcatAdapter root, String title) {
        Context context = getAppContext();

        title = TextUtils.isEmpty(title) ? context.getString(StringRes.powered_by) : title;

        CardBuilder fb = CardBuilder.create(getActivity(), title);

        if (showIcons) {
            Drawable d = ThemeResources.getDrawable("ic_social_eventbase", true);
            fb.setIcon(d);
        }

        root.addView(fb.setOnClickListener(this::onWebsiteClick).build(), true);
    }

    private void addRateItem(ConcatAdapter root, String title) {
        Context context = getAppContext();

        title = TextUtils.isEmpty(title) ? context.getString(StringRes.rate_this_app) : title;
        // This local re-reads the same AppConfig flag that setupListView stores in the field. The
        // rate card therefore follows that flag even when addRateItem runs without setupListView.
        boolean showIcons = app.config.AppConfig.isDetailsHeaderPictureZoomIconEnabled();

        CardBuilder fb = CardBuilder.create(getActivity(), title);

        if (showIcons) {
            Drawable d = ThemeResources.getDrawable("ic_social_rate", true);
            fb.setIcon(d);
        }

        root.addView(fb.setOnClickListener(this::onRateClick).build(), true);
    }

    private void addFeedbackItem(ConcatAdapter root, String title) {
        Context context = getAppContext();

        title = TextUtils.isEmpty(title) ? context.getString(StringRes.send_feedback) : title;

        CardBuilder fb = CardBuilder.create(getActivity(), title);

        if (showIcons) {
            Drawable d = ThemeResources.getDrawable("ic_social_feedback", true);
            fb.setIcon(d);
        }

        root.addView(fb.setOnClickListener(this::onFeedbackClick).build(), true);
    }

    /**
     * Unlike the other cards, nothing is added when PrivacySettingsFragment.isPrivacyAvailable is
     * false. A "settings" section then adds no view, yet still counts as defined in setupListView.
     */
    private void addSettingsItem(ConcatAdapter root, String title) {
        Context context = getAppContext();

        title = TextUtils.isEmpty(title) ? context.getString(StringRes.settings) : title;

        boolean available = PrivacySettingsFragment.isPrivacyAvailable(context);

        if (available) {
            CardBuilder fb = CardBuilder.create(getActivity(), title);
            if (showIcons) {
                fb.setIconResId(ResIdsSecond.ic_settings);
            }
            // The click handler is static because it only posts a "/settings" Nav through
            // ReplaceInfoUtil and needs no fragment state.
            final View.OnClickListener listener = AboutFragment::onSettingsClick;

            root.addView(fb.setOnClickListener(listener).build(), true);
        }
    }

    private void addTellAFriendItem(ConcatAdapter root, String title) {
        Context context = getAppContext();

        title = TextUtils.isEmpty(title) ? context.getString(StringRes.tell_a_friend) : title;

        CardBuilder fb = CardBuilder.create(getActivity(), title);
        if (showIcons) {
            Drawable d = ThemeResources.getDrawable("ic_social_tellafriend", true);
            fb.setIcon(d);
        }

        root.addView(fb.setOnClickListener(this::onTellAFriendClick).build(), true);
    }

    private void addTermsItem(ConcatAdapter root, String title) {
        Context context = getAppContext();

        title = TextUtils.isEmpty(title) ? context.getString(StringRes.view_terms_of_service) : title;

        CardBuilder fb = CardBuilder.create(getActivity(), title);
        if (showIcons) {
            Drawable d = ThemeResources.getDrawable("ic_view_terms_of_service", true);
            fb.setIcon(d);
        }

        root.addView(fb.setOnClickListener(this::onTermsClick).build(), true);
    }

    private void onEmailClick(View view) {
        sendSupportEmail(getActivity());
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy(getActivity());
    }

    private void onWebsiteClick(View view) {
        openWebsite();
    }

    private void onRateClick(View view) {
        rateApp(getActivity());
    }

    private void onFeedbackClick(View view) {
        sendFeedback(getActivity());
    }

    private static void onSettingsClick(View view) {
        ReplaceInfoUtil.post(new Nav("/settings"));
    }

    private void onTellAFriendClick(View view) {
        shareApp(getActivity());
    }

    /**
     * Used by custom and url cards. The click does nothing unless requireNetwork() returns true
     * and the link has text.
     */
    private void onUrlClick(String link, View view) {
        if (ApiSigning.requireNetwork()) {
            if (AppUtil.hasText(link)) {
                LinkOpener.forUrl(getActivity(), link).open();
            }
        }
    }

    private void onTermsClick(View view) {
        showTermsMessage(getActivity());
    }

    /**
     * No loader is used; the list is built synchronously in setupListView. The three loader
     * callbacks are therefore no-ops.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Rebuilds the whole adapter on each call. Views are appended in section order, so the JSON
     * order is the on-screen order.
     */
    @Override
    protected void setupListView() {
        ConcatAdapter root = new ConcatAdapter();

        // Must be set before the section loop, because every add method except addRateItem and
        // addActionItem reads this field.
        showIcons = app.config.AppConfig.isDetailsHeaderPictureZoomIconEnabled();

        // The default JSON is used when AppConfig has no value. It yields image, then the action
        // list, then the info text, which is the same layout as the fallback below.
        String sectionsString = AppConfig.getAboutSections("[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]");

        boolean hasSectionsDefined = false;
        // A JSONException, such as malformed JSON or a section without "type", ends the loop
        // early. Sections added before the failure stay, and hasSectionsDefined keeps whatever it
        // reached.
        try {
            JSONArray sections = new JSONArray(sectionsString);

            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                String type = section.getString("type");
                String title = section.optString("title");
                // Stays -1 for any type not listed below. Example: {"type":"foo"} leaves t at -1,
                // so the second switch takes its default branch.
                int t = -1;

                switch (type) {
                    case "info_image": {
                        t = 0;
                        break;
                    }
                    case "info_text": {
                        t = 10;
                        break;
                    }
                    case "ratethisapp": {
                        t = 2;
                        break;
                    }
                    case "sendfeedback": {
                        t = 4;
                        break;
                    }
                    case "settings": {
                        t = 1;
                        break;
                    }
                    case "tellafriend": {
                        t = 3;
                        break;
                    }
                    case "view_terms_of_service": {
                        t = 5;
                        break;
                    }
                    case "contact_data_protection_officer_email": {
                        t = 6;
                        break;
                    }
                    case "contact_data_protection_officer_url": {
                        t = 7;
                        break;
                    }
                    case "poweredby": {
                        t = 8;
                        break;
                    }
                    case "action_list": {
                        t = 9;
                        break;
                    }
                    case "custom": {
                        t = 11;
                        break;
                    }
                    case "url": {
                        t = 12;
                        break;
                    }
                }

                // The codes only connect the two switches. Example: "tellafriend" maps to 3, which
                // calls addTellAFriendItem with the section's optional title.
                switch (t) {
                    case 0: {
                        addImageItem(root);
                        break;
                    }
                    case 10: {
                        addInfoText(root);
                        break;
                    }
                    case 2: {
                        addRateItem(root, title);
                        break;
                    }
                    case 4: {
                        addFeedbackItem(root, title);
                        break;
                    }
                    case 1: {
                        addSettingsItem(root, title);
                        break;
                    }
                    case 3: {
                        addTellAFriendItem(root, title);
                        break;
                    }
                    case 5: {
                        addTermsItem(root, title);
                        break;
                    }
                    case 6: {
                        addEmailItem(root, title);
                        break;
                    }
                    case 7: {
                        addDpoUrlItem(root, title);
                        break;
                    }
                    case 8: {
                        addEventbaseItem(root, title);
                        break;
                    }
                    case 9: {
                        addSocialItems(root);
                        break;
                    }
                    // Custom and url sections share one handler. Each field is looked up under
                    // several alternative keys, with the first non-empty value winning.
                    case 11:
                    case 12: {
                        // optString returns an empty string for a missing key, so the empty checks
                        // drive the fallbacks. Example: {"type":"url","title":"Docs","link":"x"}
                        // gives text "Docs" and link "x".
                        String text = section.optString("text");
                        if (TextUtils.isEmpty(text)) {
                            text = section.optString("title");
                        }
                        // The link is taken from "url", then "link_url", then "link".
                        String link = section.optString("url");
                        if (TextUtils.isEmpty(link)) {
                            link = section.optString("link_url");
                        }
                        if (TextUtils.isEmpty(link)) {
                            link = section.optString("link");
                        }
                        // The image is taken from "icon_android", then "icon_url", then
                        // "picture_url". It can still be empty, and is passed to the card's
                        // setImageUrl as is.
                        String image = section.optString("icon_android");
                        if (TextUtils.isEmpty(image)) {
                            image = section.optString("icon_url");
                        }
                        if (TextUtils.isEmpty(image)) {
                            image = section.optString("picture_url");
                        }

                        addActionItem(root, text, link, image);
                        break;
                    }
                    default:
                        // unknown section types do not count as defined
                        continue;
                }
                // Reached only after a known section type, so a config listing only unknown types
                // still triggers the fallback.
                hasSectionsDefined = true;
            }

        } catch (JSONException e) {
            // Parse errors are only logged at verbose level; the screen then relies on the
            // fallback if nothing was added.
            AppLog.verbose("About_Fragment", e.getMessage());
        }

        // Runs when parsing fails before any known section, or when the array is empty or contains
        // only unknown types.
        if (!hasSectionsDefined) {
            // fallback
            addImageItem(root);
            addSocialItems(root);
            addInfoText(root);
        }

        //  update the list
        setListAdapter(root);

        // if the return status was "send feedback", send the feedback
        Nav status = getStatusHolder();

        // If the Nav that opened this screen carries the "send_feedback" action, the feedback
        // email opens right after the list is set. It uses the application context rather than the
        // activity. TextUtils.equals tolerates a null action.
        if (status != null) {
            if (TextUtils.equals(status.getAction(), "send_feedback")) {
                sendFeedback(getAppContext());
            }
        }
    }

    /**
     * Override point for the text shown above the device id in the info text block. The default
     * reads it from MapDefaults.
     */
    protected String getHeaderText() {
        return MapDefaults.getAboutText();
    }

    /**
     * Adds the about_header drawable at full width. CENTER_INSIDE and adjustViewBounds scale it
     * down to fit without cropping.
     */
    protected void addImageItem(ConcatAdapter root) {
        ImageView imageView = new AzimovImageView(getActivity());

        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(DrawableBuilder.create(getActivity())
                .withResource(ResIdsSecond.about_header)
                .build());
        imageView.setAdjustViewBounds(true);

        // add the image view to the root
        root.addView(imageView, false);
    }

    /**
     * Every action card gets the ic_link icon, regardless of showIcons, along with the given image
     * URL. The lambda captures link so the click opens that URL through onUrlClick.
     */
    protected void addActionItem(ConcatAdapter root, String title, String link, String image) {
        root.addView(CardBuilder.create(getActivity(), title).setImageUrl(image)
                .setIconResId(ResIdsSecond.ic_link)
                .setOnClickListener(v -> onUrlClick(link, v)).build(), true);
    }
}
