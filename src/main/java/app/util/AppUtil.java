/*
 * Collects static helpers used across the app: JSON-to-collection conversion, dp, px and sp
 * conversion, checks for tablet, pane and orientation state, and launching system intents for
 * links, mail, SMS, dialing, the store, maps and PDFs. Files shared with other apps get a
 * file-provider URI only when they sit under the cache folder from ModelBootstrap. Enabling
 * Bluetooth pairs a state-change receiver, registered first, with a background task that asks the
 * adapter to turn on, and either side can unregister that receiver. The static fields hold only
 * the cached install id and the override flag. LinkOpener is a builder that routes a URL to mail,
 * in-app navigation, an outside viewer, a PDF download or an in-app web page.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.events.Nav;
import app.res2.BoolResIds;
import app.res2.ClassNameHelper;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens2.BaseDialogFragment;
import app.screens2.BrowserFragment;
import app.sync.BackgroundExecutor;
import app.ui.details.BooleanCallback;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.ModelBootstrap;
import com.selbero.azimov.model.PreferencesStore;

import errors.TokenFetchException;
import errors.TokenRegistrationException;
import features.AppFeatureCheck;
import push.PushTokenProvider;
import prompts.MarketPromptFragment;
import app.model.types.FragmentMode;
import messages.MessageView;
import snackbar.SnackbarBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities related to our app
 */
public class AppUtil {

	/**
	 * Install id cached by the first getUniqueId call and guarded by that method's class lock.
	 */
	private static String uniqueId;

	/**
	 * Set and read only through setOverrideFlag and getOverrideFlag; nothing in this class acts on
	 * it.
	 */
	private static boolean overrideFlag;

	/**
	 * Reads the flag that setMarketOpened stores in the default preferences, and is false until it
	 * is first set.
	 */
	public static boolean isMarketOpened() {
		return PreferencesStore.getDefaultPreferences().getBoolean("market_opened", false);
	}

	public static boolean hasText(String s) {
		return !TextUtils.isEmpty(s);
	}

	/**
	 * Takes a raw Map, and null counts as having no entries, so callers need not check for null
	 * first.
	 */
	public static boolean hasEntries(Map list) {
		return list != null && !list.isEmpty();
	}

	/**
	 * Hides both the support action bar and a separate toolbar view. The cast requires the host to
	 * be an AppCompatActivity, or a ClassCastException is thrown. Each step checks its own state,
	 * so a second call does no harm.
	 */
	public static void hideToolbar(FragmentActivity host) {
		AppCompatActivity activity = (AppCompatActivity) host;

		ActionBar supportActionBar = activity
				.getSupportActionBar();

		if (supportActionBar != null && supportActionBar.isShowing()) {
			supportActionBar.hide();
		}

		View toolbar = host.findViewById(ResourceIds.toolbar);
		if (toolbar != null) {
			toolbar.setVisibility(View.GONE);
		}
	}

	/**
	 * A null activity returns quietly. The token may be the window token of any view in the
	 * window, which is what hideKeyboardFromView supplies.
	 */
	public static void hideKeyboard(Activity context, IBinder token) {
		if (context == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	public static void hideKeyboardFromView(Activity context, View view) {
		if (view != null) {
			hideKeyboard(context, view.getWindowToken());
		}
	}

	/**
	 * If the fragment has no view, getView is null and nothing happens.
	 */
	public static void hideKeyboardForFragment(Fragment view) {
		hideKeyboardFromView(view.getActivity(), view.getView());
	}

	/**
	 * NEW_TASK lets this start from a non-activity context such as the application context. When
	 * no app handles the URI, startActivity throws ActivityNotFoundException.
	 */
	public static void openUri(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Builds a new HashSet of the elements of setA that setB contains, and leaves both inputs
	 * untouched. For example, {1,2,3} and {2,3,4} give {2,3}. The loop runs over setA.
	 */
	public static <T> Set<T> intersectSets(Set<T> setA, Set<T> setB) {
		Set<T> tmp = new HashSet<T>();
		for (T x : setA) {
			if (setB.contains(x)) {
				tmp.add(x);
			}
		}
		return tmp;
	}

	public static boolean getOverrideFlag() {
		return overrideFlag;
	}

	/**
	 * A missing Bluetooth service or adapter gives false. A SecurityException from a missing
	 * permission is logged and also gives false.
	 */
	@SuppressLint("MissingPermission")
	public static boolean isBluetoothEnabled() {
		boolean bluetoothEnabled = false;
		try {
			BluetoothAdapter blueToothAdapter = getBluetoothAdapter();

			bluetoothEnabled = blueToothAdapter != null && blueToothAdapter.isEnabled();
		} catch (SecurityException exception) {
			AppLog.verbose("UTIL", exception.getMessage());
		}

		return bluetoothEnabled;
	}

	/**
	 * Any code other than SUCCESS counts as unavailable, including an outdated or disabled Play
	 * Services install.
	 */
	public static boolean isPlayServicesAvailable(Context context) {
		GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
		int errorCode = googleApi.isGooglePlayServicesAvailable(context);
		return errorCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Reads the application context's configuration rather than any one activity's.
	 */
	public static boolean isPortrait() {
		return Controller.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isPortraitSinglePane(Activity activity, FragmentMode fragmentMode) {
		return !isMasterDetailMode(activity, fragmentMode) && (isPortrait());
	}

	/**
	 * Master-detail needs a visible secondary pane, and a fragment in SLAVE mode never counts as
	 * master-detail even when the pane is shown.
	 */
	public static boolean isMasterDetailMode(Activity activity, FragmentMode fragmentMode) {
		return isSecondaryPaneShown(activity) && !FragmentMode.SLAVE.equals(fragmentMode);
	}

	public static boolean isMainThread() {
		return (Looper.getMainLooper().getThread() == Thread.currentThread());
	}

	/**
	 * getGlEsVersion falls back to 1 when no GL ES entry is reported, so this gives false in that
	 * case.
	 */
	public static boolean supportsOpenGlEs2(Context context) {
		return (getGlEsVersion(context) >= 2);
	}

	/**
	 * Needs both the tablet boolean resource, which resource qualifiers can vary by device, and
	 * the AppConfig switch.
	 */
	public static boolean isTablet() {
		return Controller.getAppContext().getResources().getBoolean(BoolResIds.tablet) && AppConfig.isTabletEnabled();
	}

	/**
	 * The layout must declare support through the boolean resource and must also contain the
	 * secondary pane view, and the device must pass isTablet.
	 */
	public static boolean hasSecondaryPane(Activity activity) {
		return activity != null && activity.getResources().getBoolean(BoolResIds.hasSecondaryPane) && activity.findViewById(ResourceIds.secondaryPane) != null && isTablet();
	}

	/**
	 * hasSecondaryPane has already found the pane view, so the second findViewById is non-null.
	 * isShown also requires every ancestor to be visible.
	 */
	public static boolean isSecondaryPaneShown(Activity activity) {
		return activity != null && hasSecondaryPane(activity) && activity.findViewById(ResourceIds.secondaryPane).isShown();
	}

	public static boolean isTabletNotMasterDetail(Activity activity, FragmentMode fragmentMode) {
		return !isMasterDetailMode(activity, fragmentMode) && isTablet();
	}

	public static boolean isTabletPortrait() {
		return isTablet() && isPortrait();
	}

	public static boolean isHttpLink(String s) {
		return !TextUtils.isEmpty(s) && (s.startsWith("http://") || s.startsWith("https://"));
	}

	/**
	 * optInt turns non-numeric entries into 0 instead of throwing. For example, [1,"a",3] gives
	 * [1,0,3].
	 */
	public static ArrayList<Integer> parseIntArray(JSONArray array) {
		ArrayList<Integer> output = new ArrayList<Integer>(array.length());
		for (int i = 0; i < array.length(); i++) {
			output.add(array.optInt(i));
		}
		return output;
	}

	/**
	 * Null or empty input and malformed JSON both give an immutable empty list. Valid input gives
	 * a mutable ArrayList.
	 */
	public static List<Integer> parseIntList(String sourceList) {
		List<Integer> list;
		if (TextUtils.isEmpty(sourceList)) {
			list = Collections.emptyList();
		} else {
			try {
				list = parseIntArray(new JSONArray(sourceList));
			} catch (JSONException e1) {
				AppLog.errorWithThrowable("Util", "jsonArrayToIntegerList", e1);
				list = Collections.emptyList();
			}
		}
		return list;
	}

	/**
	 * getString turns non-string entries into text. Any JSONException is passed on to the caller
	 * rather than skipped.
	 */
	public static ArrayList<String> parseStringArray(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>(array.length());
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/**
	 * Handles empty and malformed input the same way as parseIntList. A failure on any one entry
	 * throws away the whole list.
	 */
	public static List<String> parseStringList(String sourceList) {
		List<String> list;
		if (TextUtils.isEmpty(sourceList)) {
			list = Collections.emptyList();
		} else {
			try {
				list = parseStringArray(new JSONArray(sourceList));
			} catch (JSONException e1) {
				AppLog.errorWithThrowable("Util", "jsonArrayToStringList", e1);
				list = Collections.emptyList();
			}
		}
		return list;
	}

	/**
	 * optString returns text for every value, so nested objects and arrays arrive as their JSON
	 * text. The map is sized to the key count up front.
	 */
	public static Map<String, String> jsonToStringMap(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>(json.length());

		Iterator<String> iterator = json.keys();

		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = json.optString(key);

			map.put(key, value);
		}

		return map;
	}

	/**
	 * Only run on the ui thread
	 */
	private static void openPdfFile(File pdf, Activity activity) {
		// A null file opens nothing.
		if (pdf != null) {
			AppUtil.openPdf(activity, pdf);
		}
	}

	/**
	 * Moves the open onto the main thread, or runs it at once when already there.
	 */
	private static void openPdfOnUiThread(final Activity activity, String url, final File pdf, String path, boolean fromCache) {
		AppUtil.runOnUiThread(() -> openPdfFile(pdf, activity));
	}

	public static void openLink(Context context, String url) {
		openLinkWithScheme(context, url, true);
	}

	/**
	 * Used by the failure paths of enableBluetoothAndWait, and skips a null callback.
	 */
	private static void deliverFalseResult(BooleanCallback callback) {
		if (callback != null) {
			callback.onResult(false);
		}
	}

	public static void openLinkWithScheme(Context context, String url, boolean addScheme) {
		if (addScheme && url != null && url.length() >= 4 && !url.substring(0, 4).equalsIgnoreCase("http")
				&& !url.startsWith(context.getString(StringRes.urlScheme))) {
			url = "http://" + url;
		}

		openUri(context, url);
	}

	/**
	 * Runs on the background executor after enableBluetooth has registered the receiver. The
	 * receiver is removed here when the adapter is already on, when enable() returns false, when
	 * the adapter is missing, or when permission is denied. The callback gets true in the first
	 * case, and false on refusal or denied permission, always on the main thread. When enable()
	 * accepts the request, the receiver stays registered and reports the outcome.
	 */
	private static void enableBluetoothAndWait(final BroadcastReceiver receiverToRemove, BooleanCallback callback) {
		try {
			BluetoothAdapter btAdaptor = getBluetoothAdapter();
			if (btAdaptor != null) {
				if (btAdaptor.isEnabled()) {
					Controller.getAppContext()
							.unregisterReceiver(receiverToRemove);
					runOnUiThread(() -> {
						if (callback != null) {
							callback.onResult(true);
						}
					});
				} else if (!btAdaptor.enable()) {
					Controller.getAppContext()
							.unregisterReceiver(receiverToRemove);
					runOnUiThread(() -> deliverFalseResult(callback));
				}
			} else {
				Controller.getAppContext()
						.unregisterReceiver(receiverToRemove);
			}
		} catch (SecurityException exception) {
			AppLog.verbose("UTIL", exception.getMessage());

			Controller.getAppContext()
					.unregisterReceiver(receiverToRemove);

			runOnUiThread(() -> deliverFalseResult(callback));
		}
	}

	/**
	 * Returns null when getFileUri gives no URI, that is, for files outside the cache folder or
	 * ones the provider rejects. Callers must check before launching. setFlags replaces all other
	 * flags with the read grant.
	 */
	public static Intent createImageCaptureIntent(Context context, File file) {
		Intent cameraIntent = null;

		Uri uri = AppUtil.getFileUri(context, file);
		if (uri != null) {
			cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			cameraIntent.putExtra("return-data", true);
			cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		return cameraIntent;
	}

	/**
	 * Downloads through FileCacher and then opens the local file with openPdf on the main thread.
	 * Progress updates are dropped.
	 */
	public static void downloadAndOpenPdf(String url, Activity activity) {
		FileCacher.download(activity, url, false, null, (requestId, localFile, path, fromCache) -> {
			openPdfOnUiThread(activity, requestId, localFile, path, fromCache);
		} , (progress, total) -> ignoreProgress(progress, total));
	}

	/**
	 * synchronized makes concurrent first calls agree on one id. The id is read from its own
	 * private preferences file. Only when it is absent is a random UUID created and saved with
	 * apply, so it survives restarts until the app data is cleared.
	 */
	public static synchronized String getUniqueId(Context context) {
		if (uniqueId == null) {
			final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

			SharedPreferences sharedPrefs = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);

			uniqueId = sharedPrefs.getString(PREF_UNIQUE_ID, null);

			if (uniqueId == null) {
				uniqueId = UUID.randomUUID().toString();

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueId);
				editor.apply();
			}
		}

		return uniqueId;
	}

	/**
	 * Builds comma-separated ? placeholders. A len of 3 gives ?,?,?, whose length 5 equals 2*3-1,
	 * the capacity reserved. A len of zero or less throws.
	 */
	public static String makePlaceholders(int len) {
		if (len < 1) {
			throw new RuntimeException("No placeholders invalid length");
		}

		StringBuilder sb = new StringBuilder((len * 2) - 1);
		sb.append("?");
		for (int i = 1; i < len; i++) {
			sb.append(",?");
		}
		return sb.toString();
	}

	/**
	 * ACTION_DIAL only fills in the number in the dialer and does not place the call.
	 */
	public static void dialUri(Context context, String dialTitle, Uri number) {
		Intent callNumberIntent = new Intent(Intent.ACTION_DIAL, number);
		context.startActivity(Intent.createChooser(callNumberIntent, dialTitle));
	}

	/**
	 * Each entry is put as it is. An entry that JSONObject rejects, such as a NaN or infinite
	 * double, is left out, and the remaining entries still go in.
	 */
	public static JSONObject mapToJson(Map<String, Object> map) {
		JSONObject json = new JSONObject();

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException ex) {
				// Ignored
			}
		}
		return json;
	}

	public static void dialNumber(Context context, String numberToCall, String dialTitle) {
		dialUri(context, dialTitle, Uri.parse("tel:" + numberToCall));
	}

	/**
	 * Unlike openStoreListing, this always uses the activity's own package and wraps the intent in
	 * a chooser.
	 */
	public static void openStoreForApp(Activity activity, String dialogTitle) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())), dialogTitle));
	}

	/**
	 * applyDimension scales by display density and the cast truncates. At density 1.5, 10dp gives
	 * 15, and 3dp gives 4.5, which truncates to 4. dpToPxByDensity rounds instead.
	 */
	public static int dpToPx(int dp) {
		Context context = Controller.getAppContext();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	/**
	 * A null or empty package is ignored. NEW_TASK is added only for non-activity contexts, which
	 * Android requires when such a context starts an activity.
	 */
	public static void openStoreListing(Context c, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

		if (!(c instanceof Activity)) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		c.startActivity(i);
	}

	/**
	 * Accepts only mailto: links. MailTo splits out the To field, the subject and the body. These
	 * go to sendEmail with no attachment and the default chooser title, and the To field is passed
	 * whole as one array element.
	 */
	public static void sendMailTo(Context context, String mailto) {
		if (context == null || TextUtils.isEmpty(mailto) || !mailto.startsWith("mailto:")) {
			return;
		}

		MailTo mt = MailTo.parse(mailto);
		sendEmail(context, new String[] { mt.getTo() }, mt.getSubject(), mt.getBody(), null, null);
	}

	/**
	 * Files under the cache folder are shared through the file provider with a read grant, and
	 * other files get a plain file URI. A provider error or the lack of a PDF viewer shows a long
	 * snackbar instead of launching. The chooser is started with NEW_TASK and MULTIPLE_TASK so
	 * that a non-activity context can launch it.
	 */
	public static void openPdf(Context context, File file) {
		Intent openIntent;

		if (context == null || file == null) {
			return;
		}

		String cacheRoot = ModelBootstrap.getCacheFolder(context);
		if (!file.toString().startsWith(cacheRoot)) {
			// The file is outside the cache location.
			Uri fileUri = Uri.fromFile(file);
			openIntent = new Intent(Intent.ACTION_VIEW);
			openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openIntent.setDataAndType(fileUri, "application/pdf");
		} else {
			try {
				// Use a content provider so that viewers can access the
				// cacheable file
				Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
				openIntent = new Intent(Intent.ACTION_VIEW);
				openIntent.setDataAndType(fileUri, "application/pdf");
				openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} catch (Exception ex) {
				SnackbarBuilder.create().message(ex.getLocalizedMessage()).duration(MessageView.ToastDuration.LONG).show();
				return;
			}
		}

		if (openIntent.resolveActivity(context.getPackageManager()) == null) {
			SnackbarBuilder.create().message(StringRes.noPdfViewer).duration(MessageView.ToastDuration.LONG).show();
		} else {
			String title = context.getString(StringRes.openPdfWith);

			// setFlags here acts on the chooser wrapper, and the inner intent keeps its own grant
			// flags.
			openIntent = Intent.createChooser(openIntent, title);
			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(openIntent);
		}
	}

	/**
	 * A message containing both <html> and </html> is sent as text/html after Html.fromHtml.
	 * Anything else, null included, ends up typed message/rfc822, because the later setType wins.
	 * An attachment outside the cache folder gets a null stream URI from getFileUri. An empty
	 * chooser title falls back to the string resource.
	 */
	public static void sendEmail(Context context, String[] emailAddresses, String subject, String message, File attachedFile, String chooserTitle) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        email.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        
        if (message != null && message.contains("<html>") && message.contains("</html>")) {
            email.setType("text/html");
            email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            email.setType("plain/text");
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_TEXT, message);
        }
        
        if (attachedFile != null) {
            email.putExtra(Intent.EXTRA_STREAM, AppUtil.getFileUri(context, attachedFile));
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        
        context.startActivity(Intent.createChooser(email, TextUtils.isEmpty(chooserTitle) ? context.getString(StringRes.sendEmailTitle) : chooserTitle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

	/**
	 * Rounds half up by adding 0.5 before truncating, so 3dp at density 1.5 gives 4.5 + 0.5, which
	 * truncates to 5.
	 */
	public static int dpToPxByDensity(int dp) {
		Context context = Controller.getAppContext();
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Returns null when Play Services is unavailable, when the token result reports an error, or
	 * when one of the caught exceptions is thrown, so callers must accept null.
	 */
	public static String getPushToken() {
		Context context = Controller.getAppContext();

		if (isPlayServicesAvailable(context)) {
			try {
				PushTokenProvider.TokenResult tokenResult = PushTokenProvider.fetch(context);
				if (!tokenResult.hasError()) {
					return tokenResult.getToken();
				}
			} catch (IOException | IllegalStateException | TokenFetchException | TokenRegistrationException exception) {
				AppLog.verbose("UTIL", exception.getMessage());
			}
		}

		return null;
	}

	/**
	 * scaledDensity includes the user's font scale, so 30px at a scaled density of 1.5 gives 20sp.
	 */
	public static float pxToSp(float px) {
		Context context = Controller.getAppContext();
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * defaultClass is used only when ClassNameHelper gives an empty name. A resolved name that
	 * fails to load gives null from loadClass.
	 */
	@Deprecated
	public static Class<?> resolveClassOrDefault(String className, Class<?> defaultClass) {
		String resolvedName = ClassNameHelper.getString(className);
		if (!TextUtils.isEmpty(resolvedName)) {
			return AppUtil.loadClass(resolvedName);
		}

		return defaultClass;
	}

	/**
	 * Gives null for empty names and for unknown classes, logging the miss. Errors thrown while
	 * the class initialises still propagate.
	 */
	@Deprecated
	public static Class<?> loadClass(String className) {
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfex) {
			AppLog.debug("UTIL", "Class " + className + " not found");
		}

		return null;
	}

	/**
	 * Null when the system has no Bluetooth service.
	 */
	private static BluetoothAdapter getBluetoothAdapter() {
		BluetoothManager bluetoothManager = (BluetoothManager) Controller.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
		return bluetoothManager == null ? null : bluetoothManager.getAdapter();
	}

	/**
	 * Relaunches the given class with the current intent's data and extras and finishes this
	 * instance. The action and flags are not copied over.
	 */
	public static void restartActivity(Activity activity, Class<?> activityClass) {
		Intent i = new Intent(activity, activityClass);
		i.setData(activity.getIntent().getData());

		Bundle bundle = activity.getIntent().getExtras();
		if (bundle != null) {
			i.putExtras(bundle);
		}

		activity.finish();
		activity.startActivity(i);
	}

	/**
	 * Revokes both read and write grants on the URI. The intent is only checked for null.
	 */
	public static void revokeUriPermission(Intent intent, Uri imageToUpload) {
		if ((intent != null) && (imageToUpload != null)) {
			Controller.getAppContext().revokeUriPermission(imageToUpload, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	private static void ignoreProgress(long downloaded, long total) {
		// Left deliberately Empty
	}

	/**
	 * Walks up through the parent fragments and returns the dialog of the first BaseDialogFragment
	 * that has an action bar. Running out of parents ends the walk with null.
	 */
	public static Dialog findFragmentDialog(Fragment imagePicker) {
		Dialog result = null;

		if (imagePicker == null) {
			result = null;
		} else if (imagePicker instanceof BaseDialogFragment && ((BaseDialogFragment)imagePicker).hasActionBar()) {
			result = ((BaseDialogFragment)imagePicker).getDialog();
		} else {
			result = findFragmentDialog(imagePicker.getParentFragment());
		}

		return result;
	}

	/**
	 * Runs inline when already on the main thread, so the runnable may finish before this returns.
	 * Otherwise it is queued on the main looper and runs later.
	 */
	public static void runOnUiThread(Runnable runnable) {
		if (isMainThread()) {
			runnable.run();
		} else {
			Handler mainLooper = new Handler(Looper.getMainLooper());
			mainLooper.post(runnable);
		}
	}

	/**
	 * The number goes in the address extra rather than in the sms: URI, and a null number leaves
	 * the recipient blank. The chooser title is a fixed English string, not a resource.
	 */
	public static void sendSms(Context context, String phoneNumber, String body) {
	    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	    
	    sendIntent.setData(Uri.parse("sms:"));
	    sendIntent.putExtra("sms_body", body);
	    
	    if (phoneNumber != null) {
	    	sendIntent.putExtra("address", phoneNumber);
	    }
	    
	    context.startActivity(Intent.createChooser(sendIntent, "Send SMS"));
	}

	public static void setOverrideFlag(boolean overrideFlag) {
		AppUtil.overrideFlag = overrideFlag;
	}

	// Major OpenGL ES version reported by the system's feature list
	private static int getGlEsVersion(Context context) {
		// The feature entry with a null name carries the GL ES version. An undefined version, a
		// missing entry or an empty list all give 1.
		FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();

		if ((featureInfos != null) && (featureInfos.length > 0)) {
			for (FeatureInfo featureInfo : featureInfos) {
				if (featureInfo.name == null) {
					if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
						return getGlMajorVersion(featureInfo.reqGlEsVersion);
					} else {
						return 1;
					}
				}
			}
		}

		return 1;
	}

	// The major version is held in the upper 16 bits
	private static int getGlMajorVersion(int glEsVer) {
		// For example, 0x00030001 masks to 0x00030000 and shifts down to 3. The low 16 bits hold
		// the minor version.
		return (glEsVer & 0xffff0000) >> 16;
	}

	/**
	 * Once this is true, createMarketPromptFragment returns null.
	 */
	public static void setMarketOpened(boolean b) {
		PreferencesStore.getDefaultPreferences().putBoolean("market_opened", b);
	}

	/**
	 * Null means the prompt should not be shown.
	 */
	public static DialogFragment createMarketPromptFragment() {
		if (AppUtil.isMarketOpened()) {
			return null;
		}
		return new MarketPromptFragment();
	}

	/**
	 * Reverses hideToolbar and has the same requirement that the host be an AppCompatActivity.
	 */
	public static void showToolbar(FragmentActivity host) {
		AppCompatActivity activity = (AppCompatActivity) host;

		ActionBar supportActionBar =
				activity.getSupportActionBar();

		if (supportActionBar != null && !supportActionBar.isShowing()) {
			supportActionBar.show();
		}

		View toolbar = host.findViewById(ResourceIds.toolbar);
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	public static void openMapDirections(Context context, LatLng openLatLng, String openAddress) {
		// A null location or exactly 0,0 falls back to the address text, which is appended
		// URI-encoded.
		String destination = openLatLng == null || (openLatLng.latitude == 0.0 && openLatLng.longitude == 0.0) ? Uri.encode(openAddress) : openLatLng.latitude + "," + openLatLng.longitude;
		// Coordinates are joined with a comma and not encoded, so 52.5,13.4 gives daddr=52.5,13.4.
		openUri(context, "https://maps.google.com/maps?daddr=" + destination);
	}

	/**
	 * Gives a content URI only for files under the cache folder that the file provider accepts,
	 * and null for anything else. A null file throws.
	 */
	public static Uri getFileUri(Context context, File file) {
		Uri result = null;

		String cacheRoot = ModelBootstrap.getCacheFolder(context);
		if (file.toString().startsWith(cacheRoot)) {
			try {
				// Use a content provider so that viewers can access the cacheable file
				result = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			} catch (IllegalArgumentException ex) {
				result = null;
			}
		}

		return result;
	}

	/**
	 * SHOW_IMPLICIT asks for the keyboard without forcing it.
	 */
	public static void showKeyboard(Context context, View editText) {
	  	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Falls back to 0 if the package lookup fails.
	 */
	public static int getVersionCode() {
    	Context context = Controller.getAppContext();

	    int v = 0;
	    try {
	        v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    	AppLog.verbose("UTIL", "getVersionCode " + e.getMessage());
	    }
	    return v;
	}

	public static String ensureHttps(String url) {
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = "https://" + url;
		}
		return url;
	}
	
	/**
	 * Falls back to an empty string if the lookup fails.
	 */
	public static String getVersionName() {
    	Context context = Controller.getAppContext();
    	String versionName = "";
		try {
		   versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.verbose("UTIL", "getVersionName " + e.getMessage());
		}
	
		return versionName;
	}

	/**
	 * Registers the state-change receiver on the application context before the enable request
	 * runs on the background executor, so that a quick transition is not missed. The receiver
	 * reports off or turning off as false and on or turning on as true, then unregisters itself.
	 */
	@SuppressLint("MissingPermission")
	public static void enableBluetooth(final BooleanCallback callback) {
		final BroadcastReceiver receiverToRemove = new BroadcastReceiver() {
		
			@Override
			public void onReceive(Context context, Intent intent) {				
				// A missing extra gives ERROR, which matches no case, so the receiver stays
				// registered.
				final int ex = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				
				switch (ex) {
				case BluetoothAdapter.STATE_OFF:
				case BluetoothAdapter.STATE_TURNING_OFF: {
					if (callback != null) {
						callback.onResult(false);
					}
					context.unregisterReceiver(this);
					break;
				}				
				case BluetoothAdapter.STATE_ON:
				case BluetoothAdapter.STATE_TURNING_ON: {
					if (callback != null) {
						callback.onResult(true);
					}
					context.unregisterReceiver(this);
					break;
				}
				}
			}
		};
		
		Controller.getAppContext().registerReceiver(receiverToRemove, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		BackgroundExecutor.getInstance().execute(() -> enableBluetoothAndWait(receiverToRemove, callback));
	}

	/**
	 * Builder created through forUrl or forTitle. The chainable setters store options, and open
	 * dispatches them. Only the application context is kept, while host is used for fragment
	 * transactions and PDF downloads.
	 */
	public static class LinkOpener {

		private String url;

		private String title;

		private Context context;

		private boolean hideMenu;

		/**
		 * Defaults to true.
		 */
		private boolean showNavigation = true;
		/**
		 * Passed to Nav as the page title, not used as a query.
		 */
		private String queryParam;

		private boolean internalWindow;

		/**
		 * When set, open sends the URL through openLink ahead of the host-based paths.
		 */
		private boolean forceInApp;

		private boolean titleFlag;
		private boolean showDialog;

		private FragmentActivity host;

		/**
		 * Leaves title null. forTitle instead sets the title and leaves the URL null, which makes
		 * open show an in-app page built from that title as HTML.
		 */
		public static LinkOpener forUrl(FragmentActivity host, String url) {
			LinkOpener opener = new LinkOpener();

			opener.context = host.getApplicationContext();
			opener.host = host;
			opener.url = url;
			return opener;
		}

		public static LinkOpener forTitle(FragmentActivity host, String title) {
			LinkOpener opener = new LinkOpener();

			opener.context = host.getApplicationContext();
			opener.host = host;
			opener.title = title;
			return opener;
		}

		public LinkOpener withInternalWindow() {
			this.internalWindow = true;
			return this;
		}

		/**
		 * The checks run in this order. An empty URL opens the in-app web page. Otherwise a
		 * leading slash is turned into an app-scheme URL, and then mailto links go to sendMailTo
		 * and app-scheme links are posted as navigation. Forced, blocked or specific-host links go
		 * through openLink. With a host, a .pdf is downloaded, a dialog is shown, or the in-app
		 * page opens.
		 */
		public void open() {
			if (TextUtils.isEmpty(url)) {
				openInternalWeb();
			} else {
				String schemeUrl = context.getString(StringRes.urlScheme);

				if (url.startsWith("/")) {
					url = schemeUrl + "://" + url;
				}

				boolean isInternalUrl = url.startsWith(schemeUrl);

				if (url.startsWith("mailto:")) {
					sendMailTo(context, url);
				} else if (isInternalUrl) {
					Nav nav = new Nav(Uri.parse(url));

					// queryParam fills in the title only when the link carries none of its own.
					if (queryParam != null && TextUtils.isEmpty(nav.getTitle())) {
						nav.setTitle(queryParam);
					}

					// url is replaced with the Nav form, so a second open() on this instance uses
					// the rewritten value.
					url = nav.toUri().toString();

					ReplaceInfoUtil.post(nav);
				} else if (forceInApp || AppFeatureCheck.isBlocked() || url.contains("/play.spotify.com/")) {
					openLink(context, url);
				} else if (host != null) {
					// The suffix test is case-sensitive, and a query string after .pdf skips the
					// download.
					if (url.endsWith(".pdf")) {
						downloadAndOpenPdf(url, host);
					} else if (showDialog) {
						BrowserFragment fragment = new BrowserFragment();

						Nav nav = new Nav("/web");

						applyOptions(nav);

						Bundle args = new Bundle();
						NavigationBundle.putNavigation(nav, args);
						fragment.setArguments(args);

						// Shows as a dialog without a title bar while keeping the fragment's
						// current theme.
						fragment.setStyle(DialogFragment.STYLE_NO_TITLE, fragment.getTheme());

						fragment.show(host.getSupportFragmentManager(), "dialog");
					} else {
						openInternalWeb();
					}
				} else if (context != null) {
					openInternalWeb();
				}
			}
		}

		private void openInternalWeb() {
			Nav nav = new Nav("/web");

			applyOptions(nav);

			ReplaceInfoUtil.post(nav);
		}

		/**
		 * Maps builder fields onto Nav: queryParam becomes the title, title becomes the HTML
		 * content, titleFlag forces landscape and internalWindow disables the login check.
		 */
		private void applyOptions(Nav nav) {
			nav.setTargetUrl(url);
			nav.setTitle(queryParam);
			nav.setHtml(title);
			nav.setCanGoBack(showNavigation);
			nav.setHideActionbar(hideMenu);
			nav.setForceLandscape(titleFlag);
			nav.setDisableLoginCheck(internalWindow);
		}

		public LinkOpener withDialog() {
			this.showDialog = true;
			return this;
		}

		/**
		 * Sets showNavigation, which applyOptions passes to setCanGoBack.
		 */
		public LinkOpener setNavigation(boolean showNavigation) {
			this.showNavigation = showNavigation;
			return this;
		}

		public LinkOpener withHideMenu() {
			this.hideMenu = true;
			return this;

		}

		public LinkOpener withForceInApp() {
			this.forceInApp = true;
			return this;
		}

		public LinkOpener withQueryParam(String queryParam) {
			this.queryParam = queryParam;
			return this;
		}
	}
}
