/*
 * Wraps Android runtime permission checks and requests for location and external storage, and
 * sorts the state of any permission into one of four listener callbacks. checkPermission only
 * chooses a callback and never requests anything; the methods taking just an Activity open the
 * system dialog with fixed request codes that return in the activity's permission result. A
 * per-permission flag in private SharedPreferences tells a permission never asked about apart from
 * one the user has blocked.
 */
package com.prisaza.dm.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper{
	
	private static final String TAG = "sdk::PermissionUtils";
	
	/**
	 * Request codes returned to the activity's result callback so it can tell these requests
	 * apart.
	 */
	public static final int REQUEST_CODE_ACCESS_LOCATION = 0x1E9;
	public static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 0x1EA;
	public static final int REQUEST_CODE_WRITE_EXTERAL_STORAGE = 0x274;
	
	public static final String[] WRITE_EXTERNAL_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	private static final String PREFS_FILE_NAME = "preference_permission";
	private static final String PREFS_FIRST_TIME_KEY = "is_app_launched_first_time";
	
	public static void checkAccessLocationCoarsePermission(final Activity context){
		ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_LOCATION);
	}

	public static void checkAccessLocationPermission(final Activity context){
		ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ACCESS_LOCATION);
	}
	
	public static boolean isAccessLocationCoarsePermissionGranted(Context context){
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static boolean isAccessLocationPermissionGranted(Context context){
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static boolean isWriteExternalStoragePermissionGranted(Context context){
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Defaults to true when unset; the key joins the base key and permission name, e.g.
	 * is_app_launched_first_time_android.permission.ACCESS_FINE_LOCATION.
	 */
	private static boolean getApplicationLaunchedFirstTime(Activity app, String permission){
		return app.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_FIRST_TIME_KEY + "_" + permission, true);
	}
	
	private static void setApplicationLaunchedFirstTime(Activity app, String permission){
		SharedPreferences.Editor preferences = app.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		preferences.putBoolean(PREFS_FIRST_TIME_KEY + "_" + permission, false);
		preferences.apply();
	}
	
	/**
	 * Below API 23 permissions come with installation, so the listener hears granted at once.
	 * Otherwise a missing permission goes to onPermissionPreviouslyDenied when a rationale is due,
	 * to onPermissionRequest on its first check, and to onPermissionDisabled on later checks
	 * without rationale. The flag is cleared before onPermissionRequest, so the next check without
	 * rationale counts as disabled.
	 */
	public static void checkPermission(Activity ctx, String permission , PermissionAskListener listener){
		Log.d(TAG , "checkPermission");
		if (isRuntimePermissionRequired()){
			if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(ctx,permission)) listener.onPermissionPreviouslyDenied();
				else {
					if (getApplicationLaunchedFirstTime(ctx, permission)){
						Log.d(TAG , "ApplicationLaunchedFirstTime");

						PermissionHelper.setApplicationLaunchedFirstTime(ctx, permission);
						listener.onPermissionRequest();
					}
					else {
						Log.d(TAG , "onPermissionDisabled");
						listener.onPermissionDisabled();}
				}
			}
			else {
				Log.d(TAG, "Permission already granted");
				listener.onPermissionGranted();}
		}
		else {
			listener.onPermissionGranted();}
	}
	
	public static void checkWriteExternalStoragePermission(final Activity context){
		ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERAL_STORAGE);
	}
	
	private static boolean isRuntimePermissionRequired(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	/**
	 * checkPermission calls exactly one of these per call, synchronously on the calling thread.
	 */
	public interface PermissionAskListener{
        /*
         * route when permission is denied without never ask again
         * need to show rationale dialog to user to clarify the need for permission
         * */
        void onPermissionPreviouslyDenied();
        
        /*
        * route when permission is denied with never ask again
        * you need to send the user to settings
        * */
        void onPermissionDisabled();
        
        /*
        * route when permission is granted either for previous calls or user allowed after requesting
        * */
        void onPermissionGranted();
        
        /*
        * route when permission is not requested before
        * need to request the permission
        * */
        void onPermissionRequest();
    }
}
