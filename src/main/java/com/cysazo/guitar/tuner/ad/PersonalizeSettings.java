/*
 * Reads and writes a single boolean in a private preferences file reached through
 * App.getInstance(), so it only works after App.onCreate has set the instance.
 */
package com.cysazo.guitar.tuner.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysazo.guitar.tuner.App;

/**
 * Whether personalized recommendations are on: on until turned off, kept across starts.
 */
public final class PersonalizeSettings {

    private static SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences("PersonalizeSettings", Context.MODE_PRIVATE);
    }

    public static boolean isEnabled() {
        return preferences().getBoolean("enabled", true);
    }

    public static void setEnabled(boolean enabled) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value in memory.
        preferences().edit().putBoolean("enabled", enabled).apply();
    }
}
