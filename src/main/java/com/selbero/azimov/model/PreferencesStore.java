/*
 * Opens a named private shared-preferences file and exposes typed read and write helpers over it,
 * implementing PreferenceStore. The factory methods build the file name from an explicit name, the
 * current event id, or a plain default, and every call opens a fresh instance. A static reference
 * remembers the file of the latest instance so that clearPreferences can wipe it.
 */
package com.selbero.azimov.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import app.ui.details.PreferenceStore;

import java.util.Map;
import java.util.Set;

/**
 * Utility methods for preference and caches.
 * 
 */
public final class PreferencesStore implements PreferenceStore {
	/**
	 * The file this instance reads and writes.
	 */
	private final SharedPreferences prefs;

	/**
	 * File of the most recently created instance, cleared by clearPreferences.
	 */
	private static SharedPreferences lastPrefs;

	private PreferencesStore(final Context c, final String name) {

		prefs = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Overwritten on each construction, so only the file behind the newest instance can be
		// reached by clearPreferences.
		lastPrefs = prefs;
	}

	@SuppressLint("ApplySharedPref")
	public static synchronized void clearPreferences() {
		if (lastPrefs != null) {
			// commit writes synchronously, so the file is empty on disk before this returns,
			// unlike the apply calls elsewhere in the class.
			lastPrefs.edit().clear().commit();
		}
	}

	public synchronized static PreferencesStore getDefaultPreferences() {
		return getPreferences(Controller.getAppContext(),
				ModelBootstrap.getEventNameOrEmpty());
	}

	public synchronized static PreferencesStore getPreferences(
			final Context c, final String name) {
		String prefName = "prefs";
		// A non-empty name wins, then the event id, then plain "prefs". For example, the name "My
		// Event!" gives "prefs.My Event!", which the next step turns into "prefs.My_Event_".
		if (!TextUtils.isEmpty(name)) {
			prefName = "prefs." + name;
		} else if (!TextUtils
				.isEmpty(ModelBootstrap.getEventNameOrEmpty())) {
			prefName = "prefs." + ModelBootstrap.getEventNameOrEmpty();
		}

		// Every character other than a letter, digit, dot or hyphen becomes an underscore, so the
		// file name holds only those characters.
		final String filterdName = prefName.replaceAll("[^a-zA-Z0-9.-]", "_");

		return new PreferencesStore(c, filterdName);
	}

	/**
	 * @see android.content.SharedPreferences#getAll()
	 */
	@Override
	public Map<String, ?> getAll() {
		return prefs.getAll();
	}

	/**
	 * Unlike the typed putters, this method is not synchronized; apply queues the disk write.
	 */
	@Override
	public void putStringSet(final String key, final Set<String> values) {
		Editor edit = prefs.edit();

		edit.putStringSet(key, values);
		edit.apply();
	}

	@Override
	public final synchronized void putString(final String key, final String value) {
		Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.apply();
	}

	@Override
	public final synchronized void putBoolean(final String key,
			final boolean value) {
		Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	/**
	 * @see android.content.SharedPreferences#getStringSet(java.lang.String,
	 *      java.util.Set)
	 */
	@Override
	public Set<String> getStringSet(final String key, final Set<String> defValues) {
		return prefs.getStringSet(key, defValues);
	}

	@Override
	public final synchronized boolean contains(final String key) {
		return prefs.contains(key);
	}

	@Override
	public final synchronized void putInt(final String key, final int value) {
		Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.apply();
	}

	@Override
	public final synchronized void putLong(final String key, final long value) {
		Editor edit = prefs.edit();
		edit.putLong(key, value);
		edit.apply();
	}

	@Override
	public final synchronized String getString(final String key,
			final String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	@Override
	public final synchronized boolean getBoolean(final String key,
			final boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	@Override
	public synchronized SharedPreferences getPreferences() {
		return prefs;
	}

	@Override
	public final synchronized int getInt(final String key, final int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	@Override
	public final synchronized long getLong(final String key,
			final long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	@Override
	public void clearAll() {
		// apply queues the clear, while reads on this store see the empty state at once.
		prefs.edit().clear().apply();
	}

	@Override
	public final synchronized void remove(final String key) {
		Editor edit = prefs.edit();
		edit.remove(key);
		edit.apply();
	}

	public final synchronized double getDouble(final String key, final double defValue) {
		// The value is stored as a float, so putDouble(k, 0.1) followed by getDouble returns about
		// 0.10000000149.
		return prefs.getFloat(key, (float) defValue);
	}

	public final synchronized float getFloat(final String key, final float defValue) {
		return prefs.getFloat(key, defValue);
	}

	public final synchronized void putDouble(final String key, final double val) {
		Editor edit = prefs.edit();
		edit.putFloat(key, (float) val);
		edit.apply();
	}

	public final synchronized void putFloat(final String key, final float val) {
		Editor edit = prefs.edit();
		edit.putFloat(key, val);
		edit.apply();
	}
}
