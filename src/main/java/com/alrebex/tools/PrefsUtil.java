/*
 * Thin wrappers over the app's private SharedPreferences file named by spName, treating a null
 * context or any thrown Exception or Error as "do nothing" on writes and "return a fallback" on
 * reads. Writes use apply(), which updates the in-memory values at once and persists them in the
 * background.
 */
package com.alrebex.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    /**
     * Failures are swallowed silently, so a caller cannot tell whether the value was stored.
     */
    public static void putLong(Context context, String spName, String newKey, long newValue) {
        if (null == context) {
            return;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(newKey, newValue);
            editor.apply();
        } catch (Exception | Error e) {
        }
    }

    /**
     * A null context returns 0L, not defaultValue as getString does; a failed read does return
     * defaultValue.
     */
    public static Long getLong(Context context, String spName, String key, Long defaultValue) {
        if (null == context) {
            return 0L;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            return preferences.getLong(key, defaultValue);
        } catch (Error | Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same silent handling as putLong: a null context or any failure leaves the stored value
     * unchanged.
     */
    public static void putString(Context context, String spName, String newKey, String newValue) {
        if (null == context) {
            return;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(newKey, newValue);
            editor.apply();
        } catch (Exception | Error e) {
        }
    }

    /**
     * A null context or a read failure returns the default.
     */
    public static String getString(Context context, String spName, String key, String defaultValue) {
        if (null == context) {
            return defaultValue;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            return preferences.getString(key, defaultValue);
        } catch (Error | Exception e) {
            return defaultValue;
        }
    }

}
