/*
 * Static helpers behind a user pin's menu flow on the map. showPinMenu lists share and change-icon
 * options. Share builds a subject and a body holding a link with the pin's coordinates, then sends
 * them as a plain-text ACTION_SEND intent. Change icon opens a second list: its leading entries
 * are compared by text against the delete and rename strings, and its remaining entries pick an
 * icon that replaces the marker. Each storage step opens a UserLocationStorage, does one read or
 * write and closes it. The pin's identity travels in the marker snippet as type-id-info, written
 * by buildPinKey and read back by parsePinKey.
 */
package app.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import maps.MapMarker;
import maps.MarkerIcons;
import app.markers.MarkerOptionsBuilder;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.MarkerObject;
import com.selbero.azimov.model.ModelBootstrap;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.UserLocationStorage;
import com.selbero.azimov.view.AzimovEditText;

import app.config.AppConfig;
import app.config.MapDefaults;
import app.res2.ClassNameHelper;
import app.res2.LayoutResourceIds;
import app.res2.StringRes;
import app.util.ApiSigning;
import app.util.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import snackbar.SnackbarBuilder;

import mapview.MapController;

public class MapUtils {

    /**
     * The body resource is formatted with the configured prefix as its first argument and the
     * share link as its second.
     */
    private static String buildShareBody(Context context, MapMarker marker) {

        final String prefix = MapDefaults.getShareBodyPrefix();
        final String url = buildShareUrl(marker);

        return
                context.getResources().getString(
                        StringRes.SHARE_BODY,
                        prefix,
                        url
                );
    }

    /**
     * The subject resource is formatted with the app name as its only argument.
     */
    private static String buildShareSubject(Context context) {

        String appName = context.getResources().getString(StringRes.APP_NAME);

        return
                context.getResources().getString(
                        StringRes.SHARE_SUBJECT,
                        appName
                );
    }

    /**
     * The link is the base URL followed by app/, the event name, latitude, longitude and encoded
     * title, joined with slashes. For example, a pin at 45.5, 9.2 titled A/B gives base + app/ +
     * event name + /45.5/9.2/A+B: the slash becomes a space, and URLEncoder turns that space into
     * a plus.
     */
    private static String buildShareUrl(MapMarker marker) {

        final String baseURL = AppConfig.getDownloadAppUrl();
        final LatLng pos = marker.getPosition();
        /* '/' char has a reserved URL meaning, we need to replace it */
        final String title = marker.getTitle().replace("/", " ");

        // This stays a single space if encoding throws, so the link still ends with a title
        // segment.
        String urlEncodedTitle = " ";

        try {
            // The encoding is named after the platform default charset, so the escaped bytes
            // depend on the device setting.
            urlEncodedTitle =
                    URLEncoder.encode(title, Charset.defaultCharset().displayName());
        } catch (UnsupportedEncodingException exc) {
            //this should never happen.
        }

        return
                baseURL + "app/" +
                        ModelBootstrap.getEventNameOrEmpty() + "/" +
                        pos.latitude +
                        "/" +
                        pos.longitude +
                        "/" +
                        urlEncodedTitle;
    }

    /**
     * Swaps a marker for one with a new icon. The icon name is saved to storage first. A new
     * marker is then built from the old one's position and title and added. Only after that is the
     * old marker removed, since its position and title are read before removal.
     */
    private static void addPinToMap(
            final Context context,
            long id,
            final String resourceName,
            final MapController mapController,
            final MapMarker marker
    ) {

        final UserLocationStorage uls = new UserLocationStorage();
        uls.open(context);
        uls.updateIcon(id, resourceName);
        uls.close();

        // add to map.
        final MarkerOptionsBuilder mob =
                MapUtils.createMarkerOptions(
                        context,
                        marker.getPosition(),
                        resourceName,
                        marker.getTitle(),
                        id
                );

        // add the new marker.
        mapController.addMarker(mob);

        // delete old marker.
        marker.remove();
    }

    /**
     * Used to parse the information associated to the
     * map marker.
     *
     * @param marker the marker for which to take the
     *               information.
     * @return the parsed information, null if something
     * went wrong.
     */
    public static MarkerObject parsePinKey(MapMarker marker) {

        // Expects a snippet produced by buildPinKey, for example USER_PIN-12-pin_red, which splits
        // into three parts.
        final String snipet = marker.getSnippet();

        // Any snippet that splits into other than three parts returns null, so a negative id or
        // info containing a dash cannot be read back. This is also why buildPinKey swaps empty
        // info for a space: split drops trailing empty strings, so USER_PIN-12- would give only
        // two parts.
        final String[] parts = snipet.split("-");

        if(parts.length == 3) {

            final String typeStr = parts[0];
            final String pinIdStr = parts[1];
            final String mapMarkerInfo = parts[2];

            // Any type text other than USER_PIN, including unknown names, is treated as VENUE.
            MarkerObject.MarkerType type = MarkerObject.MarkerType.VENUE;

            if(typeStr.equals(MarkerObject.MarkerType.USER_PIN.name())) {

                type = MarkerObject.MarkerType.USER_PIN;
            }

            // Id text that is not a number falls back to 0 rather than failing the parse.
            long pinId = 0L;

            try {

                pinId = Long.parseLong(pinIdStr);

            } catch (final NumberFormatException exc) {
                //invalid id, we will use 0 as the default.
            }

            MarkerObject info = new MarkerObject(type, pinId, mapMarkerInfo);

            return info;
        }

        // we could not parse information, this is not
        // a valid marker.
        return null;
    }

    /**
     * Used to build an internal key used to provide information
     * related to markers.
     *
     * @param type the marker type.
     * @param pinId the pin id.
     * @param key the marker information, replaced by a space when empty.
     * @return the generated key.
     */
    public static String buildPinKey(
            MarkerObject.MarkerType type, long pinId, String key
    ) {

        // Empty info becomes a space so that parsePinKey still finds three parts. The key must not
        // be null, since isEmpty is called on it.
        key = key.isEmpty() ? " " : key;

        return type.name() + "-" + pinId + "-" + key;
    }

    /**
     * Creates the marker options associated to a pin.
     *
     * @param context current context.
     * @param pos position of the pin.
     * @param resourceName name of the resource.
     * @param title marker title.
     * @param id id of the pin.
     * @return a marker options builder instance.
     */
    public static MarkerOptionsBuilder createMarkerOptions(
            Context context,
            LatLng pos,
            String resourceName,
            String title,
            long id
    ) {

        // The snippet always marks the pin as USER_PIN and carries the icon resource name as its
        // info; parsePinKey later recovers the pin id from it.
        final String key =
                buildPinKey(MarkerObject.MarkerType.USER_PIN, id, resourceName);

        final MarkerOptionsBuilder mob =
                new MarkerOptionsBuilder()
                        .setPosition(pos)
                        .setTitle(title)
                        .setSnippet(key)
                        .setDraggable(true);

        // With no resource name, no icon is set on the builder. Otherwise the name is resolved as
        // a drawable identifier and turned into the marker icon.
        if(!TextUtils.isEmpty(resourceName)) {

            final int resId =
                    ResourceHelper.getResourceId(
                            "drawable",
                            resourceName
                    );

            mob.setIcon(
                    MarkerIcons.fromResource(resId)
            );
        }

        return mob;
    }

    /**
     * @param context the context of the application.
     * @return the list of pin resource labels (human readable)
     */
    public static String[] getPinMarkerLabels(Context context) {

        // Labels come from the named array, read through ClassNameHelper together with the array
        // loaded from layoutIdFirst. getPinMarkerResources reads its list the same way, and
        // onMarkerOptionClicked pairs the two lists by position.
        return
                ClassNameHelper.getStringArray(
                        "my_pin_marker_labels",
                        context.getResources().getStringArray(LayoutResourceIds.layoutIdFirst)
                );
    }

    /**
     * @param context the context of the application.
     * @return the list of pin marker resources (they always
     * match the resource names, therefore they do not need to be
     * translated).
     */
    public static String[] getPinMarkerResources(Context context) {

        return
                ClassNameHelper.getStringArray(
                        "my_pin_marker_resources",
                        context.getResources().getStringArray(LayoutResourceIds.layoutIdSecond)
                );
    }

    /**
     * Share appears first and only when sharing is enabled, so the list has either two entries or
     * one. onSourceOptionClicked matches entries by text, so both layouts work.
     */
    private static String[] getPinOptionLabels(Context context) {

        String [] values = null;

        if(AppConfig.isSharePinEnabled()) {

            values =
                    new String[] {
                            context.getString(StringRes.OPTION_SHARE),
                            context.getString(StringRes.OPTION_CHANGE_ICON)
                    };
        } else {

            values = new String[] { context.getString(StringRes.OPTION_CHANGE_ICON) };
        }

        return values;
    }

    /**
     * Reads the stored label for the pin id. The label is used as the picker dialog title and as
     * the rename field's starting text.
     */
    private static String loadPinName(Context context, long id) {

        final UserLocationStorage uls = new UserLocationStorage();

        uls.open(context);
        String name = uls.getLabel(id);
        uls.close();

        return name;
    }

    /**
     * The which argument indexes the combined list shown by showMarkerPicker. Positions below the
     * action count are compared by text against the delete and rename strings, and the rest pick
     * an icon. With two actions and five icons, which 4 gives idx 2, the third entry of the
     * resource array.
     */
    private static void onMarkerOptionClicked(
            String[] firstMarkerResources,
            String[] allMarkerResources,
            Context context,
            MapMarker marker,
            long id,
            Activity activity,
            MapController mapController,
            DialogInterface dialog,
            int which) {

        if(which < firstMarkerResources.length) {

            final String option = allMarkerResources[which];

            // An action entry that matches neither string does nothing.
            if(option.equals(context.getString(StringRes.OPTION_DELETE))) {

                deletePin(context, marker, id);

            } else if(option.equals(context.getString(StringRes.OPTION_RENAME))) {

                showRenameDialog(activity, marker, id);
            }

        } else {

            int idx = which - firstMarkerResources.length;
            final String[] resourceName = getPinMarkerResources(context);

            // If the label list is longer than the resource list, a choice past the resource
            // list's end is ignored.
            if(idx < resourceName.length) {

                final String res = resourceName[idx];

                //replace the pin with one using the selected resource.
                addPinToMap(
                        context,
                        id,
                        res,
                        mapController,
                        marker
                );
            }
        }
    }

    /**
     * Empty text only shows an error snackbar; the storage and the marker keep the old name.
     */
    private static void onEditConfirmed(
            EditText input,
            Context context,
            MapMarker marker,
            long id,
            DialogInterface dialog,
            int which
    ) {

        final String newVal = input.getText().toString();

        if(!TextUtils.isEmpty(newVal)) {

            renamePin(
                    context,
                    marker,
                    id,
                    newVal
            );

        } else {

            //cannot create empty markers.
            SnackbarBuilder.create().message(StringRes.ERROR_EMPTY_NAME)
                    .show();
        }
    }

    /**
     * Does nothing; the negative button already dismisses the dialog.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
    }

    private static void onSourceOptionClicked(
            String[] sourceLabels,
            Context context,
            Activity activity,
            MapMarker marker,
            long id,
            MapController mapController,
            DialogInterface dialog,
            int which
    ) {

        // Share proceeds only when ApiSigning.requireNetwork returns true; otherwise the tap ends
        // here.
        if (sourceLabels[which].equals(context.getString(StringRes.OPTION_SHARE))) {

            if(ApiSigning.requireNetwork()) {

                sharePin(
                        activity,
                        marker
                );
            }

        } else if (sourceLabels[which].equals(context.getString(StringRes.OPTION_CHANGE_ICON))) {

            showMarkerPicker(
                    activity,
                    marker,
                    id,
                    mapController
            );
        }
    }

    /**
     * Deletes the stored location before taking the marker off the map.
     */
    private static void deletePin(
            Context context,
            MapMarker marker,
            long id
    ) {

        final UserLocationStorage uls = new UserLocationStorage();

        uls.open(context);

        uls.deleteUserLocation(id);

        uls.close();

        //remove from the screen.
        marker.remove();
    }

    private static void renamePin(
            Context context,
            MapMarker marker,
            long id,
            String newVal
    ) {

        final UserLocationStorage uls = new UserLocationStorage();

        uls.open(context);

        uls.updateLabel(id, newVal);

        uls.close();

        //update on the UI
        marker.setTitle(newVal);

        // Reopening the info window and refreshing the marker make the new title visible at once.
        marker.showInfoWindow();
        marker.refresh();
    }

    private static void sharePin(
            Activity activity,
            MapMarker marker
    ) {

        final String shareSubject = MapUtils.buildShareSubject(activity);
        final String shareBody = MapUtils.buildShareBody(activity, marker);

        // The send intent is started directly, without being wrapped in a chooser.
        final Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        intent.setType("text/plain");

        activity.startActivity(intent);
    }

    private static void showMarkerPicker(
            Activity activity,
            MapMarker marker,
            long id,
            MapController mapController
    ) {

        // The application context serves the resource and storage lookups. The dialog builder gets
        // the activity, because a dialog needs an activity window.
        final Context context =
                activity.getApplicationContext();

        final String[] labels =
                context.getResources().
                        getStringArray(LayoutResourceIds.layoutIdThird);

        String[] rightPanelItems =
                MapUtils.getPinMarkerLabels(context);

        String[] output;

        // Icon entries are appended only when there is more than one label. With one or none, the
        // list holds only the action entries, so no icon can be picked.
        if (rightPanelItems.length > 1) {

            output =
                    ArrayUtils.concat(labels, rightPanelItems);

        } else {

            output = labels;
        }

        String pinName = loadPinName(context, id);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(pinName);

        final String[] sourceLabels = output;

        final String[] firstMarkerResources = labels;

        builder.setItems(
                output,
                (DialogInterface dialog, int which) -> {

                    onMarkerOptionClicked(
                            firstMarkerResources,
                            sourceLabels,
                            context,
                            marker,
                            id,
                            activity,
                            mapController,
                            dialog,
                            which
                    );
                }
        );

        builder.create().show();
    }

    private static void showRenameDialog(
            Activity activity,
            MapMarker marker,
            long id
    ) {

        final Activity finalActivity = activity;

        final String pinName = loadPinName(activity, id);

        // The field is prefilled with the current label, so saving without edits writes the same
        // name back.
        final EditText input = new AzimovEditText(activity);

        final ViewGroup.LayoutParams lp =
                new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        input.setLayoutParams(lp);
        input.setText(pinName);

        new AlertDialog.Builder(activity).
                setTitle(StringRes.OPTION_RENAME).
                setView(input).

                setPositiveButton(StringRes.SAVE,
                        (DialogInterface dialog, int which) -> {

                            onEditConfirmed(
                                    input,
                                    finalActivity,
                                    marker,
                                    id,
                                    dialog,
                                    which
                            );
                        }).
                setNegativeButton(StringRes.CANCEL,
                        (DialogInterface dialog, int which) -> {

                            onDialogCancel(dialog, which);

                        }).create().show();
    }

    /**
     * Shows the pin menu options.
     *
     * @param activity the activity hosting the dialog.
     * @param marker the selected marker.
     * @param id the pin id.
     * @param mapController the controller of the map showing the pin.
     */
    public static void showPinMenu(
            final Activity activity,
            final MapMarker marker,
            long id,
            final MapController mapController
    ) {

        // As in showMarkerPicker, the application context serves the lookups while the activity
        // backs the dialog.
        final Context context = activity.getApplicationContext();
        final String[] sourceLabels = getPinOptionLabels(context);

        final AlertDialog.Builder sourceOptions = new AlertDialog.Builder(activity);

        sourceOptions.setTitle(StringRes.PIN_MENU_TITLE);

        sourceOptions.setItems(
                sourceLabels,
                (DialogInterface dialog, int which) -> {

                    onSourceOptionClicked(
                            sourceLabels,
                            context,
                            activity,
                            marker,
                            id,
                            mapController,
                            dialog,
                            which
                    );
                }
        );

        sourceOptions.create().show();
    }
}
