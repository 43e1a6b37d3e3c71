package com.android.sportflare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class SharedPrefsUtil {

    private final SharedPreferences shPrefs;

    /**
     * Creates a setting helper that puts and gets from the context's
     * shared preferences with the given filename
     */
    public SharedPrefsUtil(Context context, String filename) {
        shPrefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    /**
     * Get the setting with key or an empty string if it does not exist
     * @param key the setting key
     * @return The setting value
     */
    public String get(String key) {
        // A missing key and a key saved as "" both return "", so callers cannot tell them apart.
        return shPrefs.getString(key, "");
    }

    /**
     * Get all the setting's key and values
     * @return a map with all the settings as key value pairs
     */
    public Map<String, ?> getAll() {
        return shPrefs.getAll();
    }

    /**
     * Save a key in the preferences, using the key itself as the value
     * @param key The key to store
     */
    public void save(String key) {
        shPrefs.edit().putString(key, key).apply();
    }

    /**
     * Save a value as a setting
     * @param key The setting key
     * @param value The setting value
     */
    public void save(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        shPrefs.edit().putString(key, value).apply();
    }

    /**
     * Remove the setting with the given key
     * @param id The setting key to remove
     */
    public void remove(String id) {
        shPrefs.edit().remove(id).apply();
    }

    /**
     * Check if a setting exists in the preferences with a non-empty value
     * @param key The settings key
     * @return True if the setting exists else False
     */
    public boolean exists(String key) {
        // A key saved with an empty string counts as absent here, the same as a missing key.
        return !TextUtils.isEmpty(shPrefs.getString(key, ""));
    }

}
