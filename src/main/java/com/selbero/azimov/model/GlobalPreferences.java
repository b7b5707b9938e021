/*
 * Gives the whole process one shared key-value store backed by the private SharedPreferences file
 * prefsGlobal, accessed through the PreferenceStore methods. getInstance creates the instance
 * lazily, and clearInstance discards it so that the next getInstance builds a new wrapper. Each
 * write opens an editor, sets one value and applies it, so the change is visible in memory at once
 * and reaches disk asynchronously. Most getters and putters synchronize on the instance; clearAll,
 * getAll, getStringSet and putStringSet do not.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;

import app.ui.details.PreferenceStore;

import java.util.Map;
import java.util.Set;

public class GlobalPreferences
implements PreferenceStore {
    /**
     * Resolved when the instance is built, so Controller's application context must already exist
     * by the first getInstance call.
     */
    private final SharedPreferences prefs = Controller.getAppContext().getSharedPreferences("prefsGlobal", Context.MODE_PRIVATE);
    private static GlobalPreferences instance;

    private GlobalPreferences() {
    }

    /**
     * Static synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized GlobalPreferences getInstance() {
        if (instance == null) {
            instance = new GlobalPreferences();
        }
        return instance;
    }

    /**
     * Only drops the reference; the stored values stay in the file.
     */
    public static synchronized void clearInstance() {
        instance = null;
    }

    @Override
    public void clearAll() {
        // Removes every key in the file, not only keys written through this class.
        this.prefs.edit().clear().apply();
    }

    @Override
    public Map<String, ?> getAll() {
        return this.prefs.getAll();
    }

    @Override
    public final synchronized void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValue) {
        return this.prefs.getStringSet(key, defValue);
    }

    @Override
    public final synchronized void putString(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public final synchronized void remove(String key) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.remove(key);
        edit.apply();
    }

    @Override
    public void putStringSet(String key, Set<String> values) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    @Override
    public final synchronized void putLong(String key, long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    @Override
    public final synchronized void putInt(String key, int value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    @Override
    public final synchronized String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    @Override
    public final synchronized boolean contains(String key) {
        return this.prefs.contains(key);
    }

    @Override
    public final synchronized boolean getBoolean(String key, boolean value) {
        return this.prefs.getBoolean(key, value);
    }

    @Override
    public final synchronized int getInt(String key, int value) {
        return this.prefs.getInt(key, value);
    }

    /**
     * Exposes the underlying object; edits made through it bypass this class's locking.
     */
    @Override
    public synchronized SharedPreferences getPreferences() {
        return this.prefs;
    }

    @Override
    public final synchronized long getLong(String key, long value) {
        return this.prefs.getLong(key, value);
    }
}
