/*
 * A single instance over one private SharedPreferences file.
 */
package mobi.oneway.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.oneway.sdk.core.AppContextProvider;

/**
 * The SDK's stored values, kept in SharedPreferences so they survive a restart.
 */
public class PrefsManager {
    private static final String PREFS_NAME = "oneway_sdk";
    private static final PrefsManager instance = new PrefsManager();

    public static PrefsManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // The preferences are looked up on every call through AppContextProvider, so
        // OnewaySdk.configure must have run first.
        return AppContextProvider.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Object get(String key, Object defaultValue) {
        // getAll returns values of any stored type, so the result has that type; a missing key
        // gives the default.
        Object value = prefs().getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, and a following get already sees the new value.
        prefs().edit().putString(key, value).apply();
    }
}
