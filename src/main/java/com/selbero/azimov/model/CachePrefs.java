/*
 * Key-value cache kept in the private shared-preferences file "prefsCache" and reached through one
 * lazily created instance. Each typed getter or setter does a single read, or a single edit
 * committed with apply(), under the instance lock. getOrComputeInt adds a compute-once-then-store
 * lookup on top of these. clear() wipes the whole file.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.selbero.azimov.Controller;

/**
 * Cache for strings that are expensive to compute. The cache differs from
 * {@link PreferencesStore} in that it is cleared whenever the source data is
 * changed.
 *
 */
public final class CachePrefs {

	private static CachePrefs instance;

	/**
	 * Bound once from the application context when the instance is built, so Controller must
	 * already hold a context when getInstance first runs.
	 */
	private final SharedPreferences prefs = Controller.getAppContext().getSharedPreferences("prefsCache",
			Context.MODE_PRIVATE);

	private CachePrefs() {
	}

	public static CachePrefs getInstance() {
		if (instance == null) {
			instance = new CachePrefs();
		}
		return instance;
	}

	/**
	 * apply() queues the disk write and returns at once, while reads through the same object see
	 * the empty state immediately.
	 */
	public synchronized void clear() {
		Editor edit = prefs.edit();
		edit.clear();
		edit.apply();
	}

	public final synchronized boolean contains(final String key) {
		return prefs.contains(key);
	}

	/**
	 * The value is stored as a float, so precision is lost on the way in: putDouble(k, 0.1) keeps
	 * 0.1f, and getDouble then returns about 0.10000000149.
	 */
	public final synchronized double getDouble(final String key, final double defValue) {
		return prefs.getFloat(key, (float) defValue);
	}

	public final synchronized float getFloat(final String key, final float defValue) {
		return prefs.getFloat(key, defValue);
	}

	public final synchronized int getInt(final String key, final int defValue) {
		return prefs.getInt(key, defValue);
	}

	public final synchronized long getLong(final String key, final long defValue) {
		return prefs.getLong(key, defValue);
	}

	public final synchronized String getString(final String key, final String defValue) {
		return prefs.getString(key, defValue);
	}

	public final synchronized boolean getBoolean(final String key,
			final boolean defValue) {
		return prefs.getBoolean(key, defValue);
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

	public final synchronized void putInt(final String key, final int val) {
		Editor edit = prefs.edit();
		edit.putInt(key, val);
		edit.apply();
	}

	public final synchronized void putLong(final String key, final long val) {
		Editor edit = prefs.edit();
		edit.putLong(key, val);
		edit.apply();
	}

	public final synchronized void putString(final String key, final String val) {
		Editor edit = prefs.edit();
		edit.putString(key, val);
		edit.apply();
	}

	public final synchronized void putBoolean(final String key, final boolean val) {
		Editor edit = prefs.edit();
		edit.putBoolean(key, val);
		edit.apply();
	}

	/**
	 * Supplies the value for getOrComputeInt when the key is absent.
	 */
	public interface ValueFactory {
		public int run();
	}

	/**
	 * The factory runs only on a miss, and its result is stored with putInt. Later calls for the
	 * same key read it back until clear() empties the file.
	 */
	public static int getOrComputeInt(final String key, final ValueFactory factory) {
		CachePrefs cache = CachePrefs.getInstance();

		int result;
		if (cache.contains(key)) {
			// The default 0 is never returned here, because contains has already confirmed that
			// the key exists.
			result = cache.prefs.getInt(key, 0);
		} else {
			result = factory.run();
			cache.putInt(key, result);
		}
		return result;
	}

}
