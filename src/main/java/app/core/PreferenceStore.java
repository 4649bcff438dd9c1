/*
 * Static typed getters and setters over named preference files. Every call fetches the file anew
 * through MultiprocessSharedPreferences, using AppContext.getContext() and MODE_PRIVATE.
 * AppContext must therefore hold a context before first use, and nothing is cached here. A value
 * should be read back with the getter of the same type it was written with.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.melneza.baseutils.MultiprocessSharedPreferences;

public class PreferenceStore {
    /**
     * apply() returns no result, so a failed write is not reported to the caller; putLong and
     * putBoolean follow the same pattern.
     */
    public static void putString(String preferencesName, String key, String value) {
        SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(AppContext.getContext(), preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(String preferencesName, String key, String defaultValue) {
        SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(AppContext.getContext(), preferencesName, Context.MODE_PRIVATE);
        // defaultValue is returned when the key is absent. The same holds for getLong and
        // getBoolean.
        return preferences.getString(key, defaultValue);
    }

    /**
     * Each preferencesName selects its own store, so the same key under two names holds two
     * independent values.
     */
    public static void putLong(String preferencesName, String key, long value) {
        SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(AppContext.getContext(), preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String preferencesName, String key, long defaultValue) {
        SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(AppContext.getContext(), preferencesName, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static void putBoolean(String preferencesName, String key, boolean value) {
        SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(AppContext.getContext(), preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String preferencesName, String key, boolean defaultValue) {
        SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(AppContext.getContext(), preferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }
}
