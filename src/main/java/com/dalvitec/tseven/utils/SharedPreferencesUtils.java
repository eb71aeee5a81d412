/*
 * Reads and writes string values in one private preferences file, the same file for both methods;
 * a key that was never stored reads back as an empty string.
 */
package com.dalvitec.tseven.utils;

import android.content.Context;

public class SharedPreferencesUtils {
    private static final String NAME = "tseven";

    public static String getStringPreferences(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setStringPreferences(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so the
        // call returns before the value is persisted.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
