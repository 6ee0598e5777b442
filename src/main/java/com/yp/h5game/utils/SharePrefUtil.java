/*
 * Reads and writes the private preference file h5game through GameApplication.app, so it works
 * only after the application's onCreate. apply() updates memory at once and disk later, so a
 * getInt right after putInt sees the new value.
 */
package com.yp.h5game.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yp.h5game.GameApplication;

public class SharePrefUtil {
    private static final String NAME = "h5game";

    private static SharedPreferences sp() {
        return GameApplication.app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }
}
