package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.res2.PluralRes;
import app.res2.StringRes;

import app.messages.MessageBuilder;
import snackbar.SnackbarBuilder;

import app.util.AppLog;

/**
 * Wraps one or more runtime permissions; results arrays passed in are matched to the permissions
 * array by index.
 */
public class BluetoothHelper {

    private final String[] permissions;

    public BluetoothHelper(String permission) {
        this.permissions = new String[]{permission};
    }

    public BluetoothHelper(String... permissions) {
        // The varargs array is kept as given, so its order defines the index mapping used by the
        // result methods.
        this.permissions = permissions;
    }

    /**
     * convenience method for opening the system UI for App Settings
     *
     * @param activity   the host activity
     * @param view       the clicked view, not used
     */
    private static void openAppSettings(final Activity activity, final View view) {
        // Opens this app's details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 168);
    }

    /**
     * method that checks the system grant results and returns the described status
     *
     * @param results     the permission system grant result
     * @param permissions the permissions whose grant alone counts as a partial grant
     * @return one of: { ALL_GRANTED, PARTIAL_GRANTED, DENIED }
     */
    public GrantStatus checkResults(int[] results, String... permissions) {
        // An empty results array never counts as all granted, since Android can deliver empty
        // results when a request is interrupted.
        boolean allGranted = results.length > 0;
        /*
        collect all the permissions that are granted, i.e. where result[i] = 0
        meaning PackageManager.PERMISSION_GRANTED;
         */
        Set<String> filtered = new HashSet<>();
        // A partial grant means the granted set equals exactly these permissions; a superset or
        // subset is not partial.
        Set<String> filterTo = new HashSet<>(Arrays.asList(permissions));
        // Assumes results has no more entries than this helper's permissions, otherwise the index
        // lookup below throws.
        for (int i = 0; i < results.length; i++) {
            // PackageManager.PERMISSION_GRANTED = 0
            boolean granted = results[i] == 0;
            // if is granted add it to the filtered set
            if (granted) filtered.add(this.permissions[i]);
            allGranted &= granted;
        }
        // if all requested permissions were granted
        if (allGranted) return GrantStatus.ALL_GRANTED;
        // check if exactly the given permissions were granted
        if (filtered.equals(filterTo)) return GrantStatus.PARTIAL_GRANTED;
        // otherwise it would be a real denial
        return GrantStatus.DENIED;
    }

    /**
     * public method to check if the corresponding permissions were already granted
     *
     * @return true if are all granted
     */
    public boolean isAllGranted() {
        boolean isAllGranted = true;
        for (String identifier : this.permissions) {
            // Every permission is checked against the application context; no short-circuit, so
            // all are queried.
            isAllGranted &= ContextCompat.checkSelfPermission(Controller.getAppContext(), identifier)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return isAllGranted;
    }

    /**
     * public method to check if some of the corresponding permissions were already granted
     *
     * @return true if any are already granted
     */
    public boolean isAnyGranted() {
        boolean isAnyGranted = false;
        for (String identifier : this.permissions) {
            isAnyGranted |= ContextCompat.checkSelfPermission(Controller.getAppContext(), identifier)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return isAnyGranted;
    }

    /**
     * public method to check if results contain any grant
     *
     * @param grantResults an `onRequestPermissionResult``
     * @return if `PackageManager.PERMISSION_GRANTED` in grantResults
     */
    public boolean anyResultGranted(int[] grantResults) {
        boolean isAnyGranted = false;
        for (int r : grantResults) {
            isAnyGranted |= r == PackageManager.PERMISSION_GRANTED;
        }
        return isAnyGranted;
    }

    /**
     * public method to check if results are all grants
     *
     * @param grantResults an `onRequestPermissionResult``
     * @return false if grantResults is empty or holds anything but `PackageManager.PERMISSION_GRANTED`
     */
    public boolean allResultsGranted(int[] grantResults) {
        // Empty results yield false, so an interrupted request is not taken as a grant.
        boolean isAllGranted = grantResults.length > 0;
        for (int r : grantResults) {
            isAllGranted &= r == PackageManager.PERMISSION_GRANTED;
        }
        return isAllGranted;
    }

    /**
     * check/request permissions; a rationale alert dialog is shown if all of them need one
     *
     * @param fragment    the Fragment that triggered the callback method
     * @param rationale   the string resource of the rationale for requested permission
     * @param requestCode the request code to be set as {@link android.app.Activity#onRequestPermissionsResult}
     */
    public void requestResource(int rationale,
                                final Fragment fragment, final int requestCode) {
        checkAndRequest(Controller.getAppContext().getString(rationale), fragment, requestCode);
    }

    /**
     * check/request permissions; a rationale alert dialog is shown if all of them need one
     *
     * @param fragment    the Fragment that triggered the callback method
     * @param rationale   the rationale for requested permission
     * @param requestCode the request code to be set as {@link android.app.Activity#onRequestPermissionsResult}
     */
    public void checkAndRequest(String rationale, Fragment fragment, int requestCode) {
        // True only when every permission wants a rationale; a single permission without one skips
        // the dialog and requests directly.
        boolean isAllGranted = true;
        for (String identifier : this.permissions) {
            isAllGranted &= ActivityCompat
                    .shouldShowRequestPermissionRationale(fragment.requireActivity(), identifier);
        }
        // With zero permissions the loop never runs, so the rationale dialog is shown.
        if (isAllGranted) {
            showRationaleDialog(rationale, fragment, requestCode);
        } else {
            requestFromFragment(fragment, requestCode);
        }
    }

    /**
     * the default result callback method
     *
     * @param grantResults the permission system grant result
     * @param activity     host activity for message display
     */
    public void handleResult(int[] grantResults, Activity activity) {
        // Only permissions whose result is PERMISSION_DENIED produce labels; if none, no message
        // appears.
        showDeniedMessage(activity, toPermissionLabels(Controller.getAppContext(), collectDenied(grantResults)));
    }

    /**
     * checks only the fine and coarse location permissions of this helper
     *
     * @param others the permissions whose grant alone counts as a partial grant
     * @return ALL_GRANTED if any location permission is granted, else one of
     * {@link BluetoothHelper.GrantStatus#PARTIAL_GRANTED}
     * {@link BluetoothHelper.GrantStatus#DENIED}
     */
    public GrantStatus checkLocation(String... others) {
        Set<String> filtered = new HashSet<>();
        Set<String> filterTo = new HashSet<>(Arrays.asList(others));
        // Only fine and coarse location entries of this helper are looked at; other permissions
        // are ignored.
        boolean locationGranted = false;
        for (String p : this.permissions) {
            if ((p.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                    || (p.equals(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                boolean isGranted = ContextCompat.checkSelfPermission(Controller.getAppContext(), p) == PackageManager.PERMISSION_GRANTED;
                if (isGranted) filtered.add(p);
                locationGranted |= isGranted;
            }
        }
        // Either location permission alone counts as fully granted.
        if (locationGranted) return GrantStatus.ALL_GRANTED;
        // If this helper holds no location permission and others is empty, both sets are empty and
        // the result is PARTIAL_GRANTED.
        if (filtered.equals(filterTo)) return GrantStatus.PARTIAL_GRANTED;
        return GrantStatus.DENIED;
    }

    /**
     * public method to check if the corresponding permissions were already granted
     * IMPORTANT: all permissions are checked in AND!
     *
     * @param others the permissions whose grant alone counts as a partial grant
     * @return one of
     * {@link BluetoothHelper.GrantStatus#ALL_GRANTED}
     * {@link BluetoothHelper.GrantStatus#PARTIAL_GRANTED}
     * {@link BluetoothHelper.GrantStatus#DENIED}
     */
    public GrantStatus checkAll(String... others) {
        // With no permissions the result is ALL_GRANTED, since nothing can clear this flag.
        boolean isAll = true;
        Set<String> filtered = new HashSet<>();
        Set<String> filterTo = new HashSet<>(Arrays.asList(others));
        for (String identifier : this.permissions) {
            // create a boolean result of the permission check
            boolean granted = ContextCompat.checkSelfPermission(Controller.getAppContext(), identifier) == PackageManager.PERMISSION_GRANTED;
            // filter the permission
            if (granted) filtered.add(identifier);
            // AND
            isAll &= granted;
        }
        // all permissions are granted
        if (isAll) return GrantStatus.ALL_GRANTED;
        // exactly the given permissions are granted
        if (filtered.equals(filterTo)) return GrantStatus.PARTIAL_GRANTED;
        return GrantStatus.DENIED;
    }

    /**
     * requests the helper's permissions when the rationale was accepted
     *
     * @param rx            the permission requester
     * @param showRationale whether the rationale was accepted
     * @return the request result, or false if the rationale was declined
     */
    private ObservableSource<Boolean> requestAfterRationale(RxPermissions rx, Boolean showRationale) throws Exception {
        // The request happens only after the rationale was accepted; a declined rationale emits
        // false without asking the system.
        if (showRationale) return rx.request(permissions);
        return Observable.just(false);
    }

    /**
     * Shows the rationale dialog if needed.
     *
     * @param any           the rationale message
     * @param showRationale If must show or not rationale message
     * @return true if showRationale is false, else the answer from the dialog
     */
    private ObservableSource<Boolean> resolveRationale(Activity activity, String any, Boolean showRationale) throws Exception {
        // When no rationale is needed the flow continues as if it had been accepted.
        if (showRationale) return askWithDialog(activity, any);
        return Observable.just(true);
    }

    /**
     * check whether the requested permission was granted; if it was not, show a
     * "snack bar" notifying the user and allowing for opening of settings.
     *
     * @param activity      the Activity ref
     * @param granted       whether the permission was granted
     * @return              the given grant flag
     */
    private Boolean reportDenial(final Activity activity, Boolean granted) throws Exception {
        if (!granted) {
            // All permissions of this helper are listed as denied, not only the ones actually
            // refused.
            showDeniedMessage(activity, toPermissionLabels(Controller.getAppContext(), Arrays.asList(this.permissions)));
        }
        return granted;
    }

    /**
     * Each dialog exit emits exactly one value then completes, so the downstream chain always gets
     * an answer.
     */
    private static void onRationalePositive(final ObservableEmitter emitter, DialogInterface dialog, int which) {
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * emits false when the rationale dialog is declined
     *
     * @param emitter the emitter to be invoked
     * @param dialog  the dialog reference passed by OS
     * @param which   the clicked button
     */
    private static void onRationaleNegative(final ObservableEmitter emitter, DialogInterface dialog, int which) {
        emitter.onNext(false);
        emitter.onComplete();
    }

    /**
     * Dismissing the dialog by back or outside touch counts as declining.
     */
    private static void onRationaleCancel(final ObservableEmitter emitter, DialogInterface dialog) {
        emitter.onNext(false);
        emitter.onComplete();
    }

    private static void emitRationale(Context context, String any, final ObservableEmitter emitter) throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder
                .setMessage(any)
                .setPositiveButton(android.R.string.ok, (d, w) -> onRationalePositive(emitter, d, w))
                .setNegativeButton(StringRes.cancel, (d, w) -> onRationaleNegative(emitter, d, w))
                .setOnCancelListener(d -> onRationaleCancel(emitter, d))
                .create();
        dialog.show();
    }

    /**
     * Shows a dialog with the rationale for the permission(s) and emits whether
     * the user accepted it.
     *
     * @param any the rationale message
     */
    private Observable<Boolean> askWithDialog(Context context, String any) {

        // The dialog is built on subscription and must be shown on the thread the scheduler
        // provides.
        return Observable.<Boolean>create(emitter -> emitRationale(context, any, emitter)).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shows the rationale dialog; confirming it requests the permissions from the
     * fragment.
     *
     * @param rationale   the rationale message
     * @param fragment    the fragment demanding request
     * @param requestCode the requestCode param as passed to Android
     */
    private void showRationaleDialog(String rationale, final Fragment fragment,
                                     final int requestCode) {
        // requireActivity throws IllegalStateException when the fragment is detached; the dialog
        // is then skipped and only logged.
        try {
            final FragmentActivity activity = fragment.requireActivity();
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(StringRes.rationaleConfirm, (d, w)  ->
                            requestFromFragment(fragment, requestCode))
                    .setNegativeButton(StringRes.cancel, null)
                    .setCancelable(true)
                    .create()
                    .show();
        } catch (IllegalStateException ex){
            AppLog.verbose(BluetoothHelper.class.getName(), ex.getMessage());
        }
    }

    /**
     * convenience method to collect all permissions that are denied in results column
     *
     * @param grantResults the onRequestResult callback column
     * @return a list of denied permissions
     */
    private List<String> collectDenied(int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // Assumes grantResults is index-aligned with this helper's permissions.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                denied.add(permissions[i]);
            }
        }
        return denied;
    }

    /**
     * convenience method to convert a set of system permissions to app written labels
     *
     * @param context system context ref
     * @param denied  the denied system permissions
     * @return labels collection
     */
    private Set<String> toPermissionLabels(Context context, List<String> denied) {
        // A set, so several denied permissions of one group produce a single label, e.g. fine and
        // coarse location give one location label.
        Set<String> deniedLabels = new HashSet<>();
        for (String d : denied) {
            switch (d) {
                case Manifest.permission.CAMERA:
                    deniedLabels.add(context.getString(StringRes.cameraPermissionLabel));
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    deniedLabels.add(context.getString(StringRes.microphonePermissionLabel));
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    deniedLabels.add(context.getString(StringRes.storagePermissionLabel));
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                    deniedLabels.add(context.getString(StringRes.locationPermissionLabel));
                    break;
                // Any unlisted permission maps to the generic label, so several of them collapse
                // into one entry.
                default:
                    deniedLabels.add(context.getString(StringRes.otherPermissionLabel));
                    break;
            }
        }
        return deniedLabels;
    }

    /**
     * convenience method for sending the actual request
     *
     * @param fragment    the requesting fragment
     * @param requestCode the requestCode param as passed to Android
     */
    private void requestFromFragment(Fragment fragment, final int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * One of the possible permission grant statuses
     */
    public enum GrantStatus {
        ALL_GRANTED,
        PARTIAL_GRANTED,
        DENIED
    }


    /**
     * convenience method to show a message when permissions are denied
     *
     * @param activity the host activity, may be null
     * @param denied   the labels of the denied permissions
     */
    private void showDeniedMessage(final Activity activity, final Set<String> denied) {
        // Nothing is shown for an empty set, which also keeps the plural lookup from using a count
        // of zero.
        if (denied.isEmpty()) return;
        String deniedTxt = TextUtils.join(", ", denied);
        // The quantity string picks singular or plural by the number of distinct labels and
        // inserts the comma-joined list.
        String deniedMsg = Controller.getAppContext().getResources()
                .getQuantityString(PluralRes.permissionsDenied, denied.size(), deniedTxt);
        // Without an activity the message is shown without the open-settings action.
        if (activity != null) {
            MessageBuilder messageBuilder = SnackbarBuilder.from(activity);
            // The builder may be null, in which case no message is shown.
            if (messageBuilder != null) {
                messageBuilder
                        .setActionRes(StringRes.openSettings, view -> openAppSettings(activity, view))
                        .message(deniedMsg)
                        .show();
            }
        } else SnackbarBuilder.create().message(deniedMsg).show();
    }

    /**
     * checks whether a rationale is needed, shows it, requests the permissions and
     * reports a denial
     *
     * @param activity  the host activity
     * @param rationale the rationale message
     * @return a stream emitting whether the permissions were granted
     */
    public Observable<Boolean> requestWithRationale(final Activity activity, final String rationale) {
        // The requester is tied to this activity and reused later to send the actual request.
        RxPermissions rx = new RxPermissions(activity);
        return rx
                .shouldShowRequestPermissionRationale(activity, this.permissions)
                .flatMap(granted -> resolveRationale(activity, rationale, granted))
                .flatMap(granted -> requestAfterRationale(rx, granted))
                .map(granted -> reportDenial(activity, granted));
    }
}
