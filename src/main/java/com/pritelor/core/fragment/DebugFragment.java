/*
 * Builds a hidden debug screen that edits the persistent flags in the DebugSettings singleton,
 * shows device, app, event, push and sync diagnostics, and offers actions to open a URL, force a
 * database reload and crash on purpose. While FeatureFlags is off, the view is hidden and an
 * UnlockDialogFragment is shown with this fragment as its target. A matching password makes the
 * dialog call onActivityResult with result code 21342, which shows the view again. onCreateView
 * builds everything in code as a vertical LinearLayout inside a ScrollView; the add* helpers fill
 * it in call order. Switch listeners write straight through to DebugSettings, and turning debug
 * mode off resets the other flags and restarts the process after a delay.
 */
package com.pritelor.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.Role;
import app.account.SqlRoleStore;
import app.clusterapi.EventDTO;
import app.engagement.UserDatabaseManager;
import app.events.Nav;
import app.extensions.FlowExtensionsKt;
import app.push3.PushModule;
import app.res2.ResIdsFirst;
import app.res2.StringRes;
import app.screens2.BaseFragment;
import app.sync.SyncPrefs;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ReplaceInfoUtil;
import app.util.FeatureFlags;
import app.util.SqliteDB;
import app.wiring.AppComponent;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;
import com.pritelor.core.model.DebugSettings;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.ModelBootstrap;
import com.selbero.azimov.model.ThemeResources;

import java.time.Duration;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import messages.MessageView;
import snackbar.SnackbarBuilder;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class DebugFragment extends BaseFragment {
    /**
     * Kept so onActivityResult can make the screen visible after unlocking; it is only set in
     * onViewCreated, which the framework runs after onCreateView.
     */
    private View rootView;
    /**
     * Last text confirmed in the open-URL dialog, used to prefill the next dialog; it starts empty
     * and lasts as long as this fragment instance.
     */
    private String lastUrl = "";

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        requireRegistration();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        rootView = view;

        // While the flag is off, the whole view stays GONE and the unlock dialog is shown again
        // each time the view is created.
        if (!FeatureFlags.isEnabled()) {
            view.setVisibility(View.GONE);

            final UnlockDialogFragment dialog = new UnlockDialogFragment();
            // Linking the dialog to this fragment is how the result gets back: the dialog calls
            // getTargetFragment().onActivityResult directly. Request code 1 is never checked on
            // the way back.
            dialog.setTargetFragment(this, 1);
            dialog.show(getParentFragmentManager(), null);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the result code matters here; requestCode and intent are ignored, and 21342 is the
        // value UnlockDialogFragment sends when the password matches.
        if (resultCode == 21342) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the debug screen as a ScrollView holding all debug switches, buttons and info sections.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {

        // The hosting activity is the context for every view built below, so all rows share its
        // theme.
        final Context context = getActivity();
        final ScrollView scrollView = new ScrollView(context);

        // 8 dp is converted to pixels for the device density and applied on all four sides of the
        // scroll area.
        final int padding = AppUtil.dpToPx(8);
        scrollView.setPadding(padding, padding, padding, padding);

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(linearLayout);

        // One LayoutParams instance (full width, wrap height) is shared by most rows; the clear-DB
        // and crash buttons are added without it and get the layout's defaults.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // May be null when the theme gives no colour; every helper checks for null and then leaves
        // the widget's default text colour alone.
        final Integer textColor = ThemeResources.ColorBuilder.create(context)
                .withDefaultRes(ResIdsFirst.text_color)
                .getColor();

        // The call order below is the on-screen order from top to bottom; the switch rows come
        // first, then the buttons, then the read-only info sections.
        addDebugModeSwitch(linearLayout, context, textColor, params);
        addComingSoonSwitch(linearLayout, context, textColor, params);
        addSslPinningSwitch(linearLayout, context, textColor, params);
        addMinBuildVersionSwitch(linearLayout, context, textColor, params);
        addHiddenFeedbackSwitch(linearLayout, context, textColor, params);
        addAnalyticsSyncSwitch(linearLayout, context, textColor, params);
        addOpenUrlButton(linearLayout);
        addClearDbButton(linearLayout);
        addCrashButton(linearLayout);
        addConfigurationInfo(linearLayout, context, textColor, params);
        addPermissionsSection(linearLayout, context, textColor, params);
        addRolesSection(linearLayout, context, textColor, params);
        addSyncDataSection(linearLayout, context, textColor, params);
        addSyncUserInfoSection(linearLayout, context, textColor, params);

        return scrollView;
    }

    private void addDebugModeSwitch(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                    final LinearLayout.LayoutParams params) {

        final SwitchCompat debugSwitch = new SwitchCompat(context);
        debugSwitch.setText("Debug Mode");

        if (textColor != null) {
            debugSwitch.setTextColor(textColor);
        }

        // The checked state is set before the listener is attached, so loading a stored false does
        // not fire onDebugModeChanged and trigger a reset and restart.
        debugSwitch.setChecked(DebugSettings.getInstance().getDebugMode());
        debugSwitch.setOnCheckedChangeListener(this::onDebugModeChanged);
        linearLayout.addView(debugSwitch, params);
    }

    private void addMinBuildVersionSwitch(final LinearLayout linearLayout, final Context context,
                                          final Integer textColor, final LinearLayout.LayoutParams params) {

        final SwitchCompat minBuildVersionSwitch = new SwitchCompat(context);
        minBuildVersionSwitch.setText("Disable \"Minimum Android Build Version\" restriction");

        if (textColor != null) {
            minBuildVersionSwitch.setTextColor(textColor);
        }

        // Both the initial state and the listener use DebugSettings' DB-version-check flag,
        // whatever the label says.
        minBuildVersionSwitch.setChecked(DebugSettings.getInstance().getDebugDisableDbVersionCheck());
        // Static method reference; the CompoundButton argument is ignored and only the new checked
        // value is stored.
        minBuildVersionSwitch.setOnCheckedChangeListener(DebugFragment::setMinBuildCheckDisabled);
        linearLayout.addView(minBuildVersionSwitch, params);
    }

    private void addComingSoonSwitch(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                     final LinearLayout.LayoutParams params) {

        final SwitchCompat comingSoonSwitch = new SwitchCompat(context);
        comingSoonSwitch.setText("Show Coming Soon Events");

        if (textColor != null) {
            comingSoonSwitch.setTextColor(textColor);
        }

        comingSoonSwitch.setChecked(DebugSettings.getInstance().getShowComingSoonEvents());
        comingSoonSwitch.setOnCheckedChangeListener(DebugFragment::setComingSoonVisible);
        linearLayout.addView(comingSoonSwitch, params);
    }

    private void addSslPinningSwitch(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                     final LinearLayout.LayoutParams params) {

        final SwitchCompat sslPinningSwitch = new SwitchCompat(context);
        sslPinningSwitch.setText("Disable SSL Pinning");

        if (textColor != null) {
            sslPinningSwitch.setTextColor(textColor);
        }

        sslPinningSwitch.setChecked(DebugSettings.getInstance().getDebugDisableSslPinning());
        sslPinningSwitch.setOnCheckedChangeListener(DebugFragment::setSslPinningDisabled);
        linearLayout.addView(sslPinningSwitch, params);
    }

    private void addHiddenFeedbackSwitch(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                         final LinearLayout.LayoutParams params) {

        final SwitchCompat hiddenFeedbackSwitch = new SwitchCompat(context);
        hiddenFeedbackSwitch.setText("Show hidden feedback");

        if (textColor != null) {
            hiddenFeedbackSwitch.setTextColor(textColor);
        }

        hiddenFeedbackSwitch.setChecked(DebugSettings.getInstance().getShowHiddenFeedback());
        hiddenFeedbackSwitch.setOnCheckedChangeListener(DebugFragment::setHiddenFeedbackVisible);
        linearLayout.addView(hiddenFeedbackSwitch, params);
    }

    private void addAnalyticsSyncSwitch(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                        final LinearLayout.LayoutParams params) {

        final SwitchCompat analyticsSyncSwitch = new SwitchCompat(context);
        analyticsSyncSwitch.setText("Enable instant sync to Analytics");

        if (textColor != null) {
            analyticsSyncSwitch.setTextColor(textColor);
        }

        analyticsSyncSwitch.setChecked(DebugSettings.getInstance().getAnalyticsInstantSync());
        analyticsSyncSwitch.setOnCheckedChangeListener(DebugFragment::setAnalyticsSyncEnabled);
        linearLayout.addView(analyticsSyncSwitch, params);
    }

    private void addOpenUrlButton(final LinearLayout linearLayout) {
        final Button openUrlButton = new Button(linearLayout.getContext());
        // Tapping opens an AlertDialog whose OK button posts a navigation event for the typed
        // text.
        openUrlButton.setOnClickListener(this::showOpenUrlDialog);
        openUrlButton.setText(StringRes.open_url);
        linearLayout.addView(openUrlButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @SuppressLint("CheckResult")
    private void addClearDbButton(final LinearLayout linearLayout) {
        final Button clearDbVersionButton = new Button(linearLayout.getContext());
        // Runs clearDbVersion on the click thread, including its blocking wait for the database
        // reload.
        clearDbVersionButton.setOnClickListener(DebugFragment::clearDbVersion);
        clearDbVersionButton.setText("Clear DB Version");
        linearLayout.addView(clearDbVersionButton);
    }

    private void addCrashButton(final LinearLayout linearLayout) {
        final Button crashButton = new Button(linearLayout.getContext());
        // The exception is thrown from the click handler and nothing here catches it, so it ends
        // the process.
        crashButton.setOnClickListener(DebugFragment::throwTestCrash);
        crashButton.setText("Crash!");
        linearLayout.addView(crashButton);
    }

    private void addConfigurationInfo(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                      final LinearLayout.LayoutParams params) {

        final TextView configTitle = new TextView(context);
        configTitle.setText("Configuration");

        if (textColor != null) {
            configTitle.setTextColor(textColor);
        }

        linearLayout.addView(configTitle, params);

        final TextView sqLiteDetails = new TextView(context);

        // The same AppInfo snapshot is used for every field in this section, so all values come
        // from one read.
        final AppInfoProvider appInfoProvider = CoreModel.getInstance().getComponent(AppInfoProvider.class);
        final AppInfo appInfo = appInfoProvider.getAppInfo();

        final StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("\t")
                   .append("Device: ").append(appInfo.getDeviceBrand()).append(" ")
                   .append(appInfo.getDeviceName()).append(" ")
                   .append(appInfo.getDeviceModel()).append("\n");

        textBuilder.append("\t").append("OS: ").append(appInfo.getAndroidVersion()).append("\n");

        textBuilder.append("\t").append("Event Code: ").append(appInfo.getEventCode()).append("\n");
        textBuilder.append("\t").append("App Code: ").append(appInfo.getAppCode()).append("\n");
        textBuilder.append("\t").append("Cluster Group: ").append(appInfo.getClusterGroup()).append("\n");

        textBuilder.append("\t").append("Eventbase Product Version: ").append(appInfo.getProductVersion()).append("\n");
        textBuilder.append("\t").append("App Version: ").append(appInfo.getVersionCode()).append("\n");

        // The int is turned into text first, so even 0 gives "0" and this line is always shown.
        final String scheduleVersion = Integer.toString(appInfo.getScheduleDatabaseVersion());
        if (AppUtil.hasText(scheduleVersion)) {
            textBuilder.append("\t").append("Schedule DB Version: ").append(scheduleVersion).append("\n");
        }

        // This version is already a String and is only listed when AppUtil.hasText accepts it.
        final String attendeeVersion = appInfo.getAttendeeDatabaseVersion();
        if (AppUtil.hasText(attendeeVersion)) {
            textBuilder.append("\t").append("Attendee DB Version: ").append(attendeeVersion).append("\n");
        }

        final PushModule pushModule = CoreModel.getInstance().getComponent(PushModule.class);
        // The stored push key is listed only when it is non-null and non-empty.
        final String pushToken = pushModule.getStorage().getKey();

        if (pushToken != null && pushToken.length() > 0) {
            textBuilder.append("\t").append("Push Token: ").append(pushToken).append("\n");
        }

        final String cacheFolder = ModelBootstrap.getCacheFolder(context);
        if (cacheFolder != null && cacheFolder.length() > 0) {
            textBuilder.append("\t").append("Cache folder: ").append(cacheFolder).append("\n");
        }

        textBuilder.append("\n").append("Modules").append("\n");

        // One line per module as "name (version)", in the iteration order of the map CoreModel
        // returns.
        for (final Map.Entry<String, String> entry : CoreModel.getInstance().getModuleVersions().entrySet()) {
            textBuilder.append("\t").append(entry.getKey()).append(" (")
                    .append(entry.getValue()).append(")").append("\n");
        }

        // Lists the remaining AppInfo fields by parsing its toString()
        final String appInfoStr = appInfo.toString();
        // Only the text before the nested event is kept. For "AppInfo(a=1, b=x,
        // event=EventDTO(...))" this gives "AppInfo(a=1, b=x, ".
        final String[] split = appInfoStr.split("event=EventDTO");

        // Strips the "AppInfo(" prefix and a trailing ")"; the trailing ")" is only there when no
        // event was split off, as in "AppInfo(a=1)".
        final String appInfoWoEvent =
                split[0].replace("AppInfo(", "").replaceAll("\\)$", "");
        // Trailing empty pieces are dropped by split, so "a=1, b=x, " yields just ["a=1", "b=x"].
        final String[] appInfoSplit = appInfoWoEvent.split(", ");

        textBuilder.append("\n").append("App Info").append("\n");

        for (String item : appInfoSplit) {
            // A limit of 2 keeps any '=' inside the value, so "url=a=b" gives key "url" and value
            // "a=b". A piece without '=' gets a null value and is shown as "Key: " alone.
            final String[] pair = item.split("=", 2);
            // Upper-cases only the first letter of the field name, so "eventCode" becomes
            // "EventCode".
            final String key = pair[0].substring(0, 1).toUpperCase() + pair[0].substring(1);
            final String value = pair.length == 2 ? pair[1] : null;
            textBuilder.append("\t").append(key).append(": ");

            // The literal text "null" from toString is treated like a missing value and left
            // blank.
            if (AppUtil.hasText(value) && !value.equals("null")) {
                textBuilder.append(value);
            }

            textBuilder.append("\n");
        }

        // Lists the event fields by parsing its toString()
        final EventDTO event = appInfo.getEvent();

        // The whole Event Info heading and its fields appear only when the AppInfo has an event.
        if (event != null) {
            textBuilder.append("\n").append("Event Info").append("\n");

            final String eventStr = event.toString();
            // "EventDTO(id=5, name=Expo)" becomes "id=5, name=Expo" and is listed as "Id: 5" and
            // "Name: Expo" by the loop below.
            final String eventWoEvent = eventStr.replace("EventDTO(", "")
                    .replaceAll("\\)$", "");
            final String[] eventSplit = eventWoEvent.split(", ");

            for (String item : eventSplit) {
                final String[] pair = item.split("=", 2);
                final String key = pair[0].substring(0, 1).toUpperCase() + pair[0].substring(1);
                final String value = pair.length == 2 ? pair[1] : null;
                textBuilder.append("\t").append(key).append(": ");

                if (AppUtil.hasText(value) && !value.equals("null")) {
                    textBuilder.append(value);
                }

                textBuilder.append("\n");
            }
        }

        // Every line above goes into this single TextView, so the section scrolls as one block of
        // text.
        sqLiteDetails.setText(textBuilder.toString());

        if (textColor != null) {
            sqLiteDetails.setTextColor(textColor);
        }

        final int infoPadding = AppUtil.dpToPx(4);
        sqLiteDetails.setPadding(infoPadding, infoPadding, infoPadding, infoPadding);
        linearLayout.addView(sqLiteDetails, params);
    }

    private void addPermissionsSection(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                       final LinearLayout.LayoutParams params) {
        try {
            // A missing pref defaults to "{}", which parses to an empty object. Invalid JSON jumps
            // to the catch, so neither the title nor the body is added.
            final String permissionsPref = SyncPrefs.getPref("Sync_user_permissions", "{}");
            final JSONObject permissionsJson = new JSONObject(permissionsPref);

            final TextView permissionsTitle = new TextView(getContext());
            permissionsTitle.setText("User Permissions:");

            if (textColor != null) {
                permissionsTitle.setTextColor(textColor);
            }

            linearLayout.addView(permissionsTitle, params);

            final TextView permissionsView = new TextView(context);
            // toString(4) pretty-prints the object with four spaces of indentation per nesting
            // level.
            permissionsView.setText("Permissions: \n" + permissionsJson.toString(4));

            final int pad = AppUtil.dpToPx(4);
            permissionsView.setPadding(pad, pad, pad, pad);

            if (textColor != null) {
                permissionsView.setTextColor(textColor);
            }

            linearLayout.addView(permissionsView, params);
        } catch (JSONException e) {
            AppLog.error("DebugFragment", e.getMessage());
        }
    }

    private void addRolesSection(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                 final LinearLayout.LayoutParams params) {
        try {
            // Roles are read from the user database; any failure here, including opening the
            // database, drops the whole section through the catch below.
            final SqlRoleStore store = new SqlRoleStore(UserDatabaseManager.getInstance().getDatabase());

            // Each role becomes "id: name" and the list is joined with newlines, so roles (1,
            // Admin) and (2, Staff) show as "1: Admin\n2: Staff". blockingGet waits on the calling
            // thread, and no roles yields an empty string.
            final String rolesPref = store.getRoles()
                    .map(DebugFragment::formatEntry)
                    .toList()
                    .map(DebugFragment::joinLines)
                    .blockingGet();

            final TextView roleTitle = new TextView(getContext());
            roleTitle.setText("User Roles:");

            if (textColor != null) {
                roleTitle.setTextColor(textColor);
            }

            linearLayout.addView(roleTitle, params);

            final TextView rolesView = new TextView(context);
            rolesView.setText(rolesPref);

            final int pad = AppUtil.dpToPx(4);
            rolesView.setPadding(pad, pad, pad, pad);

            if (textColor != null) {
                rolesView.setTextColor(textColor);
            }

            linearLayout.addView(rolesView, params);
        } catch (Throwable throwable) {
            // The roles section is skipped when the roles cannot be read
        }
    }

    private void addSyncDataSection(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                    final LinearLayout.LayoutParams params) {
        try {
            // Same handling as the permissions section: "{}" when unset, and both the title and
            // the body are skipped if the stored text is not valid JSON.
            final String userPref = SyncPrefs.getPref("Sync_user_full_data", "{}");
            final JSONObject userJson = new JSONObject(userPref);
            final TextView dataTitle = new TextView(getContext());
            dataTitle.setText("Data:");

            if (textColor != null) {
                dataTitle.setTextColor(textColor);
            }

            linearLayout.addView(dataTitle, params);

            final TextView infoView = new TextView(context);
            // Shows the full stored user object indented by four spaces, without picking out any
            // fields.
            infoView.setText(userJson.toString(4));

            final int pad = AppUtil.dpToPx(4);
            infoView.setPadding(pad, pad, pad, pad);

            if (textColor != null) {
                infoView.setTextColor(textColor);
            }

            linearLayout.addView(infoView, params);
        } catch (JSONException e) {
            AppLog.error("DebugFragment", e.getMessage());
        }
    }

    private void addSyncUserInfoSection(final LinearLayout linearLayout, final Context context, final Integer textColor,
                                        final LinearLayout.LayoutParams params) {
        // Empty-string defaults mean a missing value shows as nothing after its label.
        final String username = SyncPrefs.getPref("Sync_username", "");
        final String accessToken = SyncPrefs.getPref("Sync_token", "");
        final String refreshToken = SyncPrefs.getPref("Sync_refresh_token", "");
        // The pref is read as a Long. Any other stored type throws a
        // ClassCastException here, and this method does not catch it.
        final long tokenExpiration = SyncPrefs.getPref("Sync_token_expires", 0L);

        final TextView userTitle = new TextView(getContext());
        userTitle.setText("User Info:");

        if (textColor != null) {
            userTitle.setTextColor(textColor);
        }

        linearLayout.addView(userTitle, params);

        final TextView infoView = new TextView(context);
        // The expiry is printed as the raw long value, so it shows 0 when the pref is unset.
        infoView.setText("Username: " + username + "\n" +
                "Access Token: " + accessToken + "\n" +
                "Refresh Token: " + refreshToken + "\n" +
                "Token Expiry: " +
                tokenExpiration);

        final int pad = AppUtil.dpToPx(4);
        infoView.setPadding(pad, pad, pad, pad);

        if (textColor != null) {
            infoView.setTextColor(textColor);
        }

        linearLayout.addView(infoView, params);
    }

    /**
     * Only switching off has side effects beyond storing the flag; switching on just saves true.
     */
    private void onDebugModeChanged(final CompoundButton compoundButton, final boolean isChecked) {
        DebugSettings.getInstance().setDebugMode(isChecked);

        if (!isChecked) {
            resetFlagsAndRestart();
        }
    }

    private void resetFlagsAndRestart() {
        // The snackbar is shown before the flags are reset, so it is visible during the one-second
        // delay before the restart.
        SnackbarBuilder.create().message("Restarting App")
                .duration(MessageView.ToastDuration.SHORT)
                .show();

        // Reset the debug flags
        DebugSettings.getInstance().setShowComingSoonEvents(false);
        DebugSettings.getInstance().setDebugDisableSslPinning(false);
        DebugSettings.getInstance().setDebugDisableDbVersionCheck(false);
        DebugSettings.getInstance().setShowHiddenFeedback(false);
        // The debug mode flag itself is already false at this point, because the switch listener
        // stored it before calling here.
        DebugSettings.getInstance().setAnalyticsInstantSync(false);

        // Delay it a bit before restarting
        new Handler(Looper.getMainLooper()).postDelayed(DebugFragment::relaunchApp, 1000);
    }

    /**
     * Static and built on the application context from Controller, so the delayed restart does not
     * depend on this fragment, which may already be gone after the one-second delay.
     */
    private static void relaunchApp() {
        final Context context = Controller.getAppContext();
        // ProcessPhoenix.triggerRebirth starts the given intent in a new process and ends the
        // current one.
        ProcessPhoenix.triggerRebirth(context, createLaunchIntent(context));
    }

    /**
     * Finds the launcher activity of this app to restart into.
     */
    private static Intent createLaunchIntent(final Context context) {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches launcher entries; NEW_TASK|CLEAR_TASK makes
        // the relaunched activity the root of a fresh task.
        final Intent launchIntent = new Intent(Intent.ACTION_MAIN, /* uri = */ null);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final String applicationPackage = context.getPackageName();
        final List<ResolveInfo> activities =
                context.getPackageManager().queryIntentActivities(launchIntent, /* flags = */ 0);

        // Other apps' launcher activities are skipped, and the first matching activity in this
        // package is used as the component.
        for (ResolveInfo activity : activities) {
            final ActivityInfo info = activity.activityInfo;
            if (info.packageName.equals(applicationPackage)) {
                launchIntent.setComponent(new ComponentName(applicationPackage, info.name));
                return launchIntent;
            }
        }

        // Reached only when this package has no launcher activity; relaunchApp does not catch it,
        // so it escapes the posted runnable on the main thread.
        throw new IllegalStateException(
                "Unable to determine default activity for " + applicationPackage
                        + ". Does an activity specify the DEFAULT category in its intent filter?");
    }

    /**
     * The five static setters below all ignore the button and write the new checked value straight
     * into DebugSettings, so the change is stored at once.
     */
    private static void setComingSoonVisible(final CompoundButton compoundButton, final boolean isChecked) {
        DebugSettings.getInstance().setShowComingSoonEvents(isChecked);
    }

    private static void setHiddenFeedbackVisible(final CompoundButton compoundButton, final boolean isChecked) {
        DebugSettings.getInstance().setShowHiddenFeedback(isChecked);
    }

    private static void setAnalyticsSyncEnabled(final CompoundButton compoundButton, final boolean isChecked) {
        DebugSettings.getInstance().setAnalyticsInstantSync(isChecked);
    }

    private static void setSslPinningDisabled(final CompoundButton compoundButton, final boolean isChecked) {
        DebugSettings.getInstance().setDebugDisableSslPinning(isChecked);
    }

    /**
     * Backs the "Minimum Android Build Version" switch, yet it writes the DB version check flag.
     */
    private static void setMinBuildCheckDisabled(final CompoundButton compoundButton, final boolean isChecked) {
        DebugSettings.getInstance().setDebugDisableDbVersionCheck(isChecked);
    }

    private static void throwTestCrash(final View view) {
        throw new IllegalStateException("Crashed!");
    }

    /**
     * Black text is set explicitly on the EditText, and the field is prefilled with lastUrl so the
     * previous entry can be edited and reused.
     */
    private void showOpenUrlDialog(final View view) {
        final EditText urlEditText = new EditText(getContext());
        urlEditText.setTextColor(Color.BLACK);
        urlEditText.setText(lastUrl);

        new AlertDialog.Builder(getActivity())
                .setView(urlEditText)
                .setPositiveButton(StringRes.ok, (dialog, which) -> openEnteredUrl(urlEditText, dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                .create()
                .show();
    }

    private void openEnteredUrl(final EditText urlEditText, final DialogInterface dialog, final int which) {
        // Saved before parsing, so the text is remembered for the next dialog even if navigation
        // to it does nothing.
        lastUrl = String.valueOf(urlEditText.getText());
        // Uri.parse does not validate its input, so any text, even empty, becomes a Uri and is
        // posted as a Nav event.
        final Uri uri = Uri.parse(lastUrl);
        ReplaceInfoUtil.post(new Nav(uri));
    }

    private static void dismissDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Asks for the debug password and tells the target fragment when the entered text matches.
     */
    public static final class UnlockDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(@Nullable final Bundle bundle) {
            final EditText passwordEditText = new EditText(getContext());
            passwordEditText.setTextColor(Color.BLACK);

            // Only builds the dialog; DialogFragment shows it, and the default AlertDialog buttons
            // close it after their handlers run.
            return new AlertDialog.Builder(getActivity())
                    .setView(passwordEditText)
                    .setPositiveButton(StringRes.ok, (dialog, which) -> checkPasswordAndNotify(passwordEditText, dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                    .create();
        }

        private void checkPasswordAndNotify(
                final EditText passwordEditText, final DialogInterface dialog, final int which) {

            // Exact, case-sensitive comparison with no trimming; on a mismatch nothing is sent and
            // the debug view stays hidden.
            if (passwordEditText.getText().toString().equals("DEBUG_PASSWORD_PLACEHOLDER")) {
                final Fragment targetFragment = getTargetFragment();

                if (targetFragment != null) {
                    // Called directly instead of through the framework: request code 0, result
                    // code 21342 and a null intent, of which DebugFragment only checks the result
                    // code.
                    targetFragment.onActivityResult(0, 21342, null);
                }
            }
        }

        private static void dismissDialog(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    }

    /**
     * Declared to throw Exception so it can be passed as the mapper in addRolesSection's stream;
     * it yields "id: name".
     */
    private static String formatEntry(final Role role) throws Exception {
        return role.getId() + ": " + role.getName();
    }

    private static String joinLines(final List<String> items) throws Exception {
        return TextUtils.join("\n", items);
    }

    /**
     * Used in clearDbVersion as the filter that waits for an emission with no current database.
     */
    private static boolean isAbsent(final Optional<?> value) throws Exception {
        return !value.isPresent();
    }

    /**
     * Sets the "db_version" column to 1 in every row of the "info" table, because the update has
     * no where clause; this step is skipped when the wrapper or its database is null.
     */
    private static void clearDbVersion(final View view) {
        // Set DB version to 1
        final ContentValues values = new ContentValues();
        values.put("db_version", 1);

        SqliteDB sqLiteDB = DatabaseAccess.getDatabaseWrapper();

        if (sqLiteDB != null) {
            SQLiteDatabase db = sqLiteDB.getDatabase();

            if (db != null) {
                db.update("info", values, null, null);
            }
        }

        final AppComponent appComponent = CoreModel.getInstance().getComponent(AppComponent.class);
        final AppInfoProvider appInfoProvider = CoreModel.getInstance().getComponent(AppInfoProvider.class);

        // The event code is read before the current name is cleared, so the same database can be
        // selected again afterwards.
        final String eventCode = appInfoProvider.getAppInfo().getEventCode();

        // Force reload of DB
        appInfoProvider.setCurrentDbName(null);
        // blockingFirst holds the calling thread until the local source emits an empty Optional
        // after the current name was cleared; the name must not be restored before that, or the
        // wait may never see an empty emission.
        FlowExtensionsKt.asOptionalObservable(appComponent.createLocalSource().observeDatabases())
                       .filter(DebugFragment::isAbsent)
                       .blockingFirst();
        // Restores the original name before the sync manager's clean-up runs with a zero duration
        // on the next line.
        appInfoProvider.setCurrentDbName(eventCode);

        // Re-sync
        appComponent.createSyncManager().cleanUpDatabases(Duration.ZERO);
    }
}
