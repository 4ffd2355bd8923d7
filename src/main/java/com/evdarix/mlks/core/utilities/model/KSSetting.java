/*
 * Reads and writes boolean settings in the app's default shared preferences; the KCContext
 * overload reads through the platform's Android context. A missing key returns the given default.
 */
package com.evdarix.mlks.core.utilities.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.evdarix.lib.mlkc.context.KCContext;

/**
 * The kiosk's user settings (WIFI_ONLY, IS_FIRST_LAUNCH, AUTO_DOWNLOAD_ADDINS_TITLE, ...), kept in the
 * default shared preferences.
 */
public final class KSSetting {

    private KSSetting() {
    }

    public static boolean getBoolean(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(@NonNull KCContext kcContext, @NonNull String key, boolean defaultValue) {
        return getBoolean(kcContext.getAndroidContext(), key, defaultValue);
    }

    public static void setBoolean(@NonNull Context context, @NonNull String key, boolean value) {
        // apply saves in the background, so the value can be read at once but may not be on disk
        // yet.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
