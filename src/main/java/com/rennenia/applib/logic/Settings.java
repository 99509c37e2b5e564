package com.rennenia.applib.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {

    /**
     * Advances the counter kept under key in the app's SharedPreferences. True on every n-th call.
     */
    public static boolean countingTrigger(Context context, String key, int n) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int count = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, count).apply();
        return count % n == 0;
    }
}
