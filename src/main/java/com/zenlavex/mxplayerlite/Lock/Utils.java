package com.zenlavex.mxplayerlite.Lock;

import android.content.Context;

/**
 * Keeps the locker's settings, such as its password, in the preferences named
 * Constant.SHARED_PREFS.
 */
public class Utils {

    /**
     * Returns the string stored under key, or "" when none is stored.
     */
    public static String getFromUserDefaults(Context context, String key) {
        // An empty string is also what a stored empty value returns, so callers cannot tell the
        // two apart.
        return context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * apply writes in the background; a read in this process right after already sees the new
     * value.
     */
    public static void saveToUserDefaults(Context context, String key, String value) {
        context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
