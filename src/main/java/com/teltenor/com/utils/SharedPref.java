package com.teltenor.com.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's stored values (session, profile, settings) in the default shared preferences. A key
 * never set reads as "".
 */
public class SharedPref {

    public static void putKey(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getKey(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
