package com.android.sportflare.constants;

/**
 * These are names of the SharedPreferences files, and keys stored inside them.
 */
public class SFConstants {

    public static final String CHANNELS_VERSION_KEY = "channelsVersion";
    /**
     * Base address of the channel feed, which serves channels_v<n>.json. The system property named
     * CHANNELS_URL_PROPERTY overrides it.
     */
    public static final String CHANNELS_URL = "https://app-channels.example";
    public static final String CHANNELS_URL_PROPERTY = "channels.url";
    public static final String SHARED_PREFS_CATEGORIES = "SharedPrefsCategories";
    public static final String SHARED_PREFS_FAVORITES = "SharedPrefsFavorites";
    public static final String SHARED_PREFS_SETTINGS = "SharedPrefsSettings";
    public static final double APP_VERSION = 1.0;
    public static final String CATEGORY_FAVORITES = "favorites";
    /**
     * This is a key in the settings file. Its presence means the favorites view is on.
     */
    public static final String VIEW_FAVORITES = "favoritesView";
}
